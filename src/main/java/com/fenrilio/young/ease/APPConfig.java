package com.fenrilio.young.ease;

/**
 * 聊天相关的偏好键
 */
public class APPConfig {
	/** 当前选中的孩子姓名 */
	public static final String STUDENT_USERNAME = "student_username";
}
