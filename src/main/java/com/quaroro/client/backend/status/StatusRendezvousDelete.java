package com.quaroro.client.backend.status;

public class StatusRendezvousDelete {

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
