/*
 * Holds one posted item: its publishID, publishtype, publisher name and id, publish time, text
 * content, an optional url with URLtype, a zh value, and its list of CommentInfo. The class only
 * stores what callers set, and no field is validated. setCommentList keeps the very list reference
 * it is given, so later changes to that list show through getCommentList. Every field stays null,
 * or 0 for publishtype, until set.
 */
package com.fenrilio.young.model;

import java.util.List;

public class ParentingInfo {
    private List<CommentInfo> commentList;
    private String publishID;
    /**
     * publishtype is an int while URLtype is a String, so the two cannot be compared directly.
     */
    private int publishtype;
    private String publishman;
    private String publishmanID;
    private String publishtime;
    private String content;
    private String url;
    private String URLtype;
    private String zh;

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public String getPublishID() {
        return publishID;
    }

    public void setPublishID(String publishID) {
        this.publishID = publishID;
    }

    public int getPublishtype() {
        return publishtype;
    }

    public void setPublishtype(int publishtype) {
        this.publishtype = publishtype;
    }

    public String getPublishman() {
        return publishman;
    }

    public void setPublishman(String publishman) {
        this.publishman = publishman;
    }

    public String getPublishmanID() {
        return publishmanID;
    }

    public void setPublishmanID(String publishmanID) {
        this.publishmanID = publishmanID;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getURLtype() {
        return URLtype;
    }

    public void setURLtype(String URLtype) {
        this.URLtype = URLtype;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }
}
