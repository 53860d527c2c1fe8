/*
 * Holds four strings, act, jsname, week and timez, each with a getter and setter that pass values
 * through unchanged.
 */
package com.fenrilio.young.model;

public class OneWeekNewInfo {


    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getJsname() {
        return jsname;
    }

    public void setJsname(String jsname) {
        this.jsname = jsname;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getTimez() {
        return timez;
    }

    public void setTimez(String timez) {
        this.timez = timez;
    }

    /**
     * Stored as Strings, so callers must parse week or timez to compare them.
     */
    String act,jsname,week,timez;
}
