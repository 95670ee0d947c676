package com.quaroro.client.backend.status;

/**
 * What every answer of the web API holds: status "ok" or "error", and on error a message.
 */
public class Status {

	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
