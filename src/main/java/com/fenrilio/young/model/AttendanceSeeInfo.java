/*
 * Holds five string values and doubles as a Comparator that orders instances by sj.
 */
package com.fenrilio.young.model;

import java.util.Comparator;

/**
 * Because the class is its own Comparator, sorting needs a spare instance, e.g.
 * Collections.sort(list, new AttendanceSeeInfo()).
 */
public class AttendanceSeeInfo implements Comparator<AttendanceSeeInfo> {
    public String getXsxm() {
        return xsxm;
    }

    public void setXsxm(String xsxm) {
        this.xsxm = xsxm;
    }

    public String getSj() {
        return sj;
    }

    public void setSj(String sj) {
        this.sj = sj;
    }

    public String getXh() {
        return xh;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }

    public String getRecordfrom() {
        return recordfrom;
    }

    public void setRecordfrom(String recordfrom) {
        this.recordfrom = recordfrom;
    }

    String xsxm, sj, xh, lx, recordfrom;

    @Override
    public int compare(AttendanceSeeInfo lhs, AttendanceSeeInfo rhs) {
        return lhs.getSj().compareTo(rhs.getSj());
    }
}
