/*
 * Status plus the user; StatusUserLogin adds the security token.
 */
package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.User;

public class StatusUserInfo extends Status {

	private User user;

	public User getUser() {
		return user;
	}
}
