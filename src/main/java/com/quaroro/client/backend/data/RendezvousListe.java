package com.quaroro.client.backend.data;

/**
 * One appointment of the customer's list. suggestion_photo is "true" once a photo was sent for it.
 */
public class RendezvousListe {

	private String id;
	private String description;
	private String description_complete;
	private String suggestion_photo;

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getDescription_complete() {
		return description_complete;
	}

	public String getSuggestion_photo() {
		return suggestion_photo;
	}
}
