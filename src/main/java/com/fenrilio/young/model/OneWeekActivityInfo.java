/*
 * Holds one row of three text fields, sksj, kcmc and skdd. They are stored exactly as given
 * through plain getters and setters, with no checks.
 */
package com.fenrilio.young.model;

public class OneWeekActivityInfo {
    private String sksj;
    private String kcmc;
    private String skdd;

    public String getSksj() {
        return sksj;
    }

    public void setSksj(String sksj) {
        this.sksj = sksj;
    }

    public String getKcmc() {
        return kcmc;
    }

    public void setKcmc(String kcmc) {
        this.kcmc = kcmc;
    }

    public String getSkdd() {
        return skdd;
    }

    public void setSkdd(String skdd) {
        this.skdd = skdd;
    }
}
