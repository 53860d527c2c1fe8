/*
 * Holds one comment as three strings, zh, comment and time, each set and read through a plain
 * accessor with no checks or conversion.
 */
package com.fenrilio.young.model;

public class Commentmodel {
    private String zh;
    private String comment;
    private String time;

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
