/*
 * Stores one record with an int id and Strings curriculum, title, date, content and type. It also
 * holds user and creator ids and creator name, photoPath, url, pic, picurl, a managereply text and
 * a see flag. It doubles as a Comparator that sorts records by date text in ascending order, so
 * any single instance can be passed to a list sort. Fields are plain storage with accessors, and
 * managereply is the only field with a non-null default.
 */
package com.fenrilio.young.model;

import java.util.Comparator;

public class SchoolDataInfo implements Comparator<SchoolDataInfo> {
    private int id;
    private String curriculum;
    private String title;
    private String date;
    private String content;
    private String type;
    private String userID;
    private String createUserId;
    private String createUserName;
    private String photoPath;
    private String url;
    private String pic;
    private String picurl;
    /**
     * Starts as a fixed default text instead of null, so getManagereply returns that text until
     * setManagereply replaces it. Passing null to the setter removes that non-null guarantee.
     */
    private String managereply = "无此标签";
    private boolean see;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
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

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getManagereply() {
        return managereply;
    }

    public void setManagereply(String managereply) {
        this.managereply = managereply;
    }

    public boolean isSee() {
        return see;
    }

    public void setSee(boolean see) {
        this.see = see;
    }

    /**
     * Uses only the two arguments, never this. A null date becomes empty text, which sorts first
     * in this ascending order. Example: lhs "b" and rhs "a" give "b".compareTo("a") > 0, so "a"
     * comes first. Comparison is by characters, so "10" sorts before "9".
     */
    @Override
    public int compare(SchoolDataInfo lhs, SchoolDataInfo rhs) {
        String l = lhs.getDate() == null ? "" : lhs.getDate();
        String r = rhs.getDate() == null ? "" : rhs.getDate();
        return l.compareTo(r);
    }
}
