/*
 * Extends FeedbackProblemBean with five more text fields: replyurl, other, url, endtime and
 * equiptype. Each is kept exactly as given through its own getter and setter, and all inherited
 * state comes from the parent class.
 */
package com.fenrilio.young.model;

public class ProblemDetailBean extends FeedbackProblemBean {
    private String replyurl;
    private String other;
    /**
     * url is separate from replyurl, and setting one leaves the other unchanged.
     */
    private String url;
    private String endtime;
    private String equiptype;

    public String getReplyurl() {
        return replyurl;
    }

    public void setReplyurl(String replyurl) {
        this.replyurl = replyurl;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEquiptype() {
        return equiptype;
    }

    public void setEquiptype(String equiptype) {
        this.equiptype = equiptype;
    }
}
