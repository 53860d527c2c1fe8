/*
 * Holds one book entry as plain text fields. Each field is filled and read through its own getter
 * and setter, with no checks or conversion. Every field is a String, including num and distance,
 * so any arithmetic or numeric sorting on them must parse the text first. Fields that are never
 * set read back as null.
 */
package com.fenrilio.young.model;

public class GoodBookInfo {
    private String bookid;
    private String name;
    private String pic;
    private String levels;
    private String booktype;
    private String author;
    /**
     * Kept as text. A caller that needs a number must parse it and handle null or non-numeric
     * values itself.
     */
    private String num;
    private String distance;

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getBooktype() {
        return booktype;
    }

    public void setBooktype(String booktype) {
        this.booktype = booktype;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
