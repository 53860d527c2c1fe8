/*
 * Holds three strings, xsxm, xsid and imei; SignInInfo keeps a list of these in mList.
 */
package com.fenrilio.young.model;

public class NameAndId {
    public String getXsxm() {
        return xsxm;
    }

    public void setXsxm(String xsxm) {
        this.xsxm = xsxm;
    }

    public String getXsid() {
        return xsid;
    }

    public void setXsid(String xsid) {
        this.xsid = xsid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * All three stay null until set.
     */
    String xsxm, xsid, imei;
}
