/*
 * Holds a role type number and an RFID string, each read and written through a plain getter and
 * setter.
 */
package com.fenrilio.young.model;

public class BindingInfo {
    private int roletype;
    private String RFID;

    public int getRoletype() {
        return roletype;
    }

    public void setRoletype(int roletype) {
        this.roletype = roletype;
    }

    public String getRFID() {
        return RFID;
    }

    public void setRFID(String RFID) {
        this.RFID = RFID;
    }
}
