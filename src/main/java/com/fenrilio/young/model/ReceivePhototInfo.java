/*
 * Holds one record with sid, fid, sj, fxm, sxm, photo, fileid and type, each a String kept exactly
 * as set through its own getter and setter. No method checks fields or links them to one another,
 * so photo and fileid stay in step only if the code filling them keeps them so. Unset fields read
 * as null.
 */
package com.fenrilio.young.model;

public class ReceivePhototInfo {
    private String sid;
    private String fid;
    private String sj;
    private String fxm;
    private String sxm;
    private String photo;
    private String fileid;
    private String type;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getSj() {
        return sj;
    }

    public void setSj(String sj) {
        this.sj = sj;
    }

    public String getFxm() {
        return fxm;
    }

    public void setFxm(String fxm) {
        this.fxm = fxm;
    }

    public String getSxm() {
        return sxm;
    }

    public void setSxm(String sxm) {
        this.sxm = sxm;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
