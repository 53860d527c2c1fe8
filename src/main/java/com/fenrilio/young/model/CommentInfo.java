/*
 * Bundles six string values, each reached through a getter and setter that store and return it
 * unchanged.
 */
package com.fenrilio.young.model;

public class CommentInfo {
    public String getPinglunname() {
        return pinglunname;
    }

    public void setPinglunname(String pinglunname) {
        this.pinglunname = pinglunname;
    }

    public String getPingluncontent() {
        return pingluncontent;
    }

    public void setPingluncontent(String pingluncontent) {
        this.pingluncontent = pingluncontent;
    }

    public String getPingluntime() {
        return pingluntime;
    }

    public void setPingluntime(String pingluntime) {
        this.pingluntime = pingluntime;
    }

    public String getPinglunid() {
        return pinglunid;
    }

    public void setPinglunid(String pinglunid) {
        this.pinglunid = pinglunid;
    }

    public String getPinglunuserid() {
        return pinglunuserid;
    }

    public void setPinglunuserid(String pinglunuserid) {
        this.pinglunuserid = pinglunuserid;
    }

    public String getPinglunzh() {
        return pinglunzh;
    }

    public void setPinglunzh(String pinglunzh) {
        this.pinglunzh = pinglunzh;
    }

    /**
     * Package-private, so classes in this package can assign these directly and bypass the
     * setters; each starts null until set, and the getters return null rather than an empty
     * string.
     */
    String pinglunname, pingluncontent, pingluntime, pinglunid, pinglunuserid, pinglunzh;
}
