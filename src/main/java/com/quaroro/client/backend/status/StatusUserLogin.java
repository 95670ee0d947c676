package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.User;

/**
 * Answer to a login: on "ok" the user and the security token that later calls send as token_secu.
 */
public class StatusUserLogin extends Status {

	private User user;
	private String token_secu;

	public User getUser() {
		return user;
	}

	public String getToken_secu() {
		return token_secu;
	}
}
