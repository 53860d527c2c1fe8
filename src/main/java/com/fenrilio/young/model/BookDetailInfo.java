/*
 * Mutable data holder for a book's details: reason, name, picture, levels, type, author, creation
 * time and buy link, all held as strings. Setters assign without validation or trimming, so
 * whatever a caller passes, including null, comes back unchanged from the matching getter.
 */
package com.fenrilio.young.model;

public class BookDetailInfo {
    private String reason;
    private String name;
    private String pic;
    /**
     * levels is a String, not a number, so any ordering or comparison has to parse it first.
     */
    private String levels;
    private String bookType;
    private String author;
    private String cretime;
    private String buyLink;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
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

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCretime() {
        return cretime;
    }

    public void setCretime(String cretime) {
        this.cretime = cretime;
    }

    public String getBuyLink() {
        return buyLink;
    }

    public void setBuyLink(String buyLink) {
        this.buyLink = buyLink;
    }
}
