/*
 * Holds one entry with Strings id, name, mid, type and photo1, and an int im, each stored as set
 * through plain accessors. im is the only primitive field, so it reads 0 when unset while all the
 * others read null.
 */
package com.fenrilio.young.model;

public class ResourcesInfo {
    private String id;
    private String name;
    private String mid;
    private int im;
    private String type;
    private String photo1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }
}
