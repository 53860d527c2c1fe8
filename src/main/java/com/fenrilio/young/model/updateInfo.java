/*
 * Holds the strings Vername, result, vertype, url and jieshao plus two ints, Verint and size, each
 * with a getter and setter.
 */
package com.fenrilio.young.model;

public class updateInfo {

    String Vername;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    String result;
    /**
     * Verint and size are ints, so they read 0 when never set, while the strings read null.
     */
    int Verint;
    String vertype;
    String url;
    String jieshao;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    int size;
    public String getVername() {
        return Vername;
    }

    public void setVername(String vername) {
        // Capitalised field Vername and parameter vername are distinct names, so the assignment
        // needs no this.
        Vername = vername;
    }

    public int getVerint() {
        return Verint;
    }

    public void setVerint(int verint) {
        Verint = verint;
    }

    public String getVertype() {
        return vertype;
    }

    public void setVertype(String vertype) {
        this.vertype = vertype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJieshao() {
        return jieshao;
    }

    public void setJieshao(String jieshao) {
        this.jieshao = jieshao;
    }
}
