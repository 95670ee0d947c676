package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.User;

public class StatusUserInfo {

	private String status;
	private User user;

	public String getStatus() {
		return status;
	}

	public User getUser() {
		return user;
	}
}
