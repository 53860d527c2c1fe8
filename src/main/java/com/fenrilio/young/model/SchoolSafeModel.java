/*
 * Holds three text fields, pics, addr and titles, stored as given through plain getters and
 * setters. pics is a single String, not a list.
 */
package com.fenrilio.young.model;

public class SchoolSafeModel {
    private String pics;
    private String addr;
    private String titles;

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getTitles() {
        return titles;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }
}
