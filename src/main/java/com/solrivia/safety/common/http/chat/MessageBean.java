/*
 * Mutable chat message record holding a type string, sender, a target user or group, and text. It
 * also holds media attributes: URL, pixel width and height, byte size, voice time, thumbnail and
 * creation date. Every field has a plain getter and setter with no checks.
 */
package com.solrivia.safety.common.http.chat;

import java.io.Serializable;

/**
 * Being Serializable, the whole record can travel in Java object streams or Android Intent extras.
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * renaming a field makes previously serialized instances unreadable.
 */
public class MessageBean implements Serializable {

    private String msgtype;

    private String userid;

    private String username;

    /**
     * touserid and togroupid are both plain fields; this type does not require exactly one of them
     * to be set.
     */
    private String touserid;

    private String togroupid;

    private String message;

    private String url;

    /**
     * The numeric fields, width, height, size and voicetime, read as 0 until set.
     */
    private int width;

    private int height;

    /**
     * A long, so byte counts above the int range fit.
     */
    private long size;

    private long voicetime;

    private String thumbnail;

    /**
     * Kept as a string, so this type does no date parsing or time-zone handling.
     */
    private String createdate;

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public String getTogroupid() {
        return togroupid;
    }

    public void setTogroupid(String togroupid) {
        this.togroupid = togroupid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getVoicetime() {
        return voicetime;
    }

    public void setVoicetime(long voicetime) {
        this.voicetime = voicetime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
