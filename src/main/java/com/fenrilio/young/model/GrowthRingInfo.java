/*
 * Holds one entry with msid, bt, author, jj, a date string and a list of ContentInfo. It also acts
 * as its own Comparator, ordering entries by date text with the later string first. Because it is
 * Serializable, writing it out also writes contentList, so that list and its elements must be
 * serializable too.
 */
package com.fenrilio.young.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class GrowthRingInfo implements Serializable, Comparator<GrowthRingInfo> {
    private String msid;
    private String bt;
    private String author;
    private String jj;
    private String date;
    private List<ContentInfo> contentList;

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public String getBt() {
        return bt;
    }

    public void setBt(String bt) {
        this.bt = bt;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getJj() {
        return jj;
    }

    public void setJj(String jj) {
        this.jj = jj;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<ContentInfo> getContentList() {
        return contentList;
    }

    public void setContentList(List<ContentInfo> contentList) {
        this.contentList = contentList;
    }

    /**
     * Uses only the two arguments, never this. A null date becomes empty text, which sorts last in
     * this descending order. Example: lhs "b" and rhs "a" give "a".compareTo("b") < 0, so "b"
     * comes first. Comparison is by characters, so "9" ranks above "10".
     */
    @Override
    public int compare(GrowthRingInfo lhs, GrowthRingInfo rhs) {
        String l = lhs.getDate() == null ? "" : lhs.getDate();
        String r = rhs.getDate() == null ? "" : rhs.getDate();
        return r.compareTo(l);
    }
}
