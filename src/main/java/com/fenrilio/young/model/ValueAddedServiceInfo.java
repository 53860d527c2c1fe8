/*
 * Holds five strings and a Bitmap behind plain getters and setters.
 */
package com.fenrilio.young.model;

import android.graphics.Bitmap;

public class ValueAddedServiceInfo {
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        // The field is Author with a capital A; the lower-case parameter author is a different
        // name, so the bare assignment targets the field.
        Author = author;
    }

    public String getSortcode() {
        return sortcode;
    }

    public void setSortcode(String sortcode) {
        this.sortcode = sortcode;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubcontent() {
        return subcontent;
    }

    public void setSubcontent(String subcontent) {
        this.subcontent = subcontent;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    String title, Author, sortcode, subtype, subcontent;
    /**
     * Held as a live Bitmap, so the object keeps the decoded image in memory for as long as it is
     * referenced.
     */
    Bitmap bitmap;



}
