package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.User;

/**
 * Answer to creating or updating an account: the user on "ok", else a message.
 */
public class StatusUserRegister {

	private String status;
	private String message;
	private User user;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public User getUser() {
		return user;
	}
}
