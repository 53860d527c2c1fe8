/*
 * Holds one record of twelve String fields: kcmc, stumode, offer, phone, address, tpower, pic1,
 * pic2, pic3, qr, praise and num. Each is stored and returned unchanged by its own getter and
 * setter, with no checks, so unset fields read as null.
 */
package com.fenrilio.young.model;

public class TrainDetailModel {
    private String kcmc;
    private String stumode;
    private String offer;
    private String phone;
    private String address;
    private String tpower;
    /**
     * pic1, pic2 and pic3 are three fixed fields rather than a list. A caller showing them must
     * check each one for null, and this class can never hold more than three.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String qr;
    /**
     * praise and num are text even when they hold digits. Callers must parse them and handle null
     * or non-numeric input.
     */
    private String praise;
    private String num;

    public String getKcmc() {
        return kcmc;
    }

    public void setKcmc(String kcmc) {
        this.kcmc = kcmc;
    }

    public String getStumode() {
        return stumode;
    }

    public void setStumode(String stumode) {
        this.stumode = stumode;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTpower() {
        return tpower;
    }

    public void setTpower(String tpower) {
        this.tpower = tpower;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
