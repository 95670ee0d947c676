package com.quaroro.client.backend.status;

/**
 * Answer to a login: on "ok" the user and the security token that later calls send as token_secu.
 */
public class StatusUserLogin extends StatusUserInfo {

	private String token_secu;

	public String getToken_secu() {
		return token_secu;
	}
}
