/*
 * Holds three text fields, result, num and hint, set and read through plain accessors. num is a
 * String, so callers must parse it before numeric use.
 */
package com.fenrilio.young.model;

public class ModifyContactsInfo {
    private String result;
    private String num;
    private String hint;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
