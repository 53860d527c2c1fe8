/*
 * Holds six strings, an extra string fbdbj and an in-memory Bitmap, with a getter and setter for
 * each.
 */
package com.fenrilio.young.model;

import android.graphics.Bitmap;

public class TaskInfo {
    /**
     * Package-private, so code in this package may set them without the setters; all start null.
     */
    String zybt,zynr,fbsj,zyid,content,type;
    String fbdbj;
    /**
     * A decoded Bitmap held by strong reference, so every live TaskInfo keeps its pixels in
     * memory; keeping many in a list holds them all.
     */
    Bitmap bitMap;

    public Bitmap getBitMap() {
        return bitMap;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFbdbj() {
        return fbdbj;
    }

    public void setFbdbj(String fbdbj) {
        this.fbdbj = fbdbj;
    }

    public String getZybt() {
        return zybt;
    }

    public void setZybt(String zybt) {
        this.zybt = zybt;
    }

    public String getZynr() {
        return zynr;
    }

    public void setZynr(String zynr) {
        this.zynr = zynr;
    }

    public String getFbsj() {
        return fbsj;
    }

    public void setFbsj(String fbsj) {
        this.fbsj = fbsj;
    }

    public String getZyid() {
        return zyid;
    }

    public void setZyid(String zyid) {
        this.zyid = zyid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
