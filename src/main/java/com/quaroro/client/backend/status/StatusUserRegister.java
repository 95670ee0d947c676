package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.User;

/**
 * Answer to creating or updating an account: the user on "ok", else a message.
 */
public class StatusUserRegister extends Status {

	private User user;

	public User getUser() {
		return user;
	}
}
