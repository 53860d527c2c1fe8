/*
 * Holds one entry with pic, time and name, each a String kept as set through plain accessors. time
 * is text, so ordering it or doing arithmetic with it requires the caller to parse it first.
 */
package com.fenrilio.young.model;

public class TodayAttendanceBean {
    private String pic;
    private String time;
    private String name;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
