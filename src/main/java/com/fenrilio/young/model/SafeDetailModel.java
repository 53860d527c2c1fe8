/*
 * Holds one record with title, introduce, smallpic, createname, time and link, all Strings passed
 * in and out unchanged by their getters and setters. No field is validated or derived, so link and
 * smallpic are only as well-formed as the text that was set. Unset fields read as null.
 */
package com.fenrilio.young.model;

public class SafeDetailModel {
    private String title;
    private String introduce;
    private String smallpic;
    private String createname;
    private String time;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public String getCreatename() {
        return createname;
    }

    public void setCreatename(String createname) {
        this.createname = createname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
