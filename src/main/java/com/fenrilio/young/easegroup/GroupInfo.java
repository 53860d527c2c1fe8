package com.fenrilio.young.easegroup;

/**
 * 群信息（GroupsActivity中的群名称列表元素）
 */
public class GroupInfo {
}
