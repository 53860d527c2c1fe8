/*
 * Holds eight string values with matching accessors; PushDyComm repeats the same eight fields and
 * adds crename and creid.
 */
package com.fenrilio.young.model;

/**
 * No shared supertype links this class with PushDyComm, so a field added here must be added there
 * separately if both should carry it.
 */
public class DynamicsModel {
    /**
     * All null until set; plnum is kept as a String, so callers wanting a number must parse it
     * themselves.
     */
    String name, cretime, plnum, headpic, conts, dynaid, pic, url;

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

    public String getConts() {
        return conts;
    }

    public void setConts(String conts) {
        this.conts = conts;
    }
}
