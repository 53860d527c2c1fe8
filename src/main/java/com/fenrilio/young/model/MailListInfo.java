/*
 * Represents one contact with name, phone, userid, account, distinguishID, a jurisdictionenum
 * level and a select flag. All of these are plain fields behind getters and setters. select starts
 * false and jurisd starts null, so code that switches on the level must handle an unset value.
 */
package com.fenrilio.young.model;

public class MailListInfo {
    /**
     * The three levels are declared in the order Main, Administrators, Common. ordinal() and
     * compareTo follow this order, so reordering the constants changes any ranking built on them.
     */
    public enum jurisdictionenum {
        Main, Administrators, Common
    }

    private String name;
    private String phone;
    private String userid;
    private String account;
    private String distinguishID;
    private jurisdictionenum jurisd;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDistinguishID() {
        return distinguishID;
    }

    public void setDistinguishID(String distinguishID) {
        this.distinguishID = distinguishID;
    }

    public jurisdictionenum getJurisd() {
        return jurisd;
    }

    public void setJurisd(jurisdictionenum jurisd) {
        this.jurisd = jurisd;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
