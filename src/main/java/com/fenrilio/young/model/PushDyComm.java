/*
 * Holds ten string values with accessors: the eight fields DynamicsModel has plus crename and
 * creid.
 */
package com.fenrilio.young.model;

public class PushDyComm {
    /**
     * Kept in the same order as DynamicsModel's list with crename and creid appended; the two
     * classes are unrelated types, so one cannot be passed where the other is expected and values
     * must be copied field by field.
     */
    String name, cretime, plnum, headpic, conts, dynaid, pic, url, crename, creid;

    /**
     * crename and creid are the two fields DynamicsModel lacks; they start null like the rest.
     */
    public String getCrename() {
        return crename;
    }

    public void setCrename(String crename) {
        this.crename = crename;
    }

    public String getConts() {
        return conts;
    }

    public void setConts(String conts) {
        this.conts = conts;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDynaid() {
        return dynaid;
    }

    public void setDynaid(String dynaid) {
        this.dynaid = dynaid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCretime() {
        return cretime;
    }

    public void setCretime(String cretime) {
        this.cretime = cretime;
    }

    public String getPlnum() {
        return plnum;
    }

    public void setPlnum(String plnum) {
        this.plnum = plnum;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getCreid() {
        return creid;
    }

    public void setCreid(String creid) {
        this.creid = creid;
    }
}
