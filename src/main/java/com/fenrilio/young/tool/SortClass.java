/*
 * Orders ParentsSchoolInfo by the string order of getTime; a null time counts as empty and sorts
 * first.
 */
package com.fenrilio.young.tool;

import com.fenrilio.young.model.ParentsSchoolInfo;

import java.util.Comparator;

/**
 * 消息按时间升序排序
 */
public class SortClass implements Comparator<ParentsSchoolInfo> {

    @Override
    public int compare(ParentsSchoolInfo lhs, ParentsSchoolInfo rhs) {
        String left = lhs.getTime() == null ? "" : lhs.getTime();
        String right = rhs.getTime() == null ? "" : rhs.getTime();
        return left.compareTo(right);
    }

}
