/*
 * Gathers a username, ten more strings and a list of NameAndId entries, each behind a plain getter
 * and setter.
 */
package com.fenrilio.young.model;

import java.util.List;

public class SignInInfo {
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * username alone is private; the other fields are package-private, so code in this package can
     * also read or write them without the accessors.
     */
    private String username;

    /**
     * Every string here starts null; pay and cg stay strings, so any check on their values
     * compares text, not numbers or booleans.
     */
    String result,xn,xq,headpic,cg,huanxinuser,ip,pay,payxm,tencentUserSig;
    /**
     * Null until setmList runs; the setter stores the given list itself, so later changes to that
     * list show through getmList.
     */
    List<NameAndId> mList;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPayxm() {
        return payxm;
    }

    public void setPayxm(String payxm) {
        this.payxm = payxm;
    }

    public String getTencentUserSig() {
        return tencentUserSig;
    }

    public void setTencentUserSig(String tencentUserSig) {
        this.tencentUserSig = tencentUserSig;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getCg() {
        return cg;
    }

    public void setCg(String cg) {
        this.cg = cg;
    }

    public String getHuanxinuser() {
        return huanxinuser;
    }

    public void setHuanxinuser(String huanxinuser) {
        this.huanxinuser = huanxinuser;
    }

    public List<NameAndId> getmList() {
        return mList;
    }

    public void setmList(List<NameAndId> mList) {
        this.mList = mList;
    }

    public String getXn() {
        return xn;
    }

    public void setXn(String xn) {
        this.xn = xn;
    }

    public String getXq() {
        return xq;
    }

    public void setXq(String xq) {
        this.xq = xq;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
