/*
 * Data holder for a coupon tied to a book: book name, type, link, end time and address, all plain
 * strings with unchecked getters and setters.
 */
package com.fenrilio.young.model;

public class CouponInfo {
    private String bookName;
    private String type;
    private String link;
    /**
     * Stored as text, so any expiry check has to parse it first; this class does no date handling.
     */
    private String endTime;
    private String addr;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
