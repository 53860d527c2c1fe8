/*
 * Chat user for robots, with the username stored in lowercase.
 */
package com.fenrilio.young.ease;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
