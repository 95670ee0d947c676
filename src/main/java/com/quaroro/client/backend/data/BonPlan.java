package com.quaroro.client.backend.data;

/**
 * One past bon plan of a salon, as listed in the last messages.
 */
public class BonPlan {

	private String date;
	private String titre;
	private String contenu;

	public String getDate() {
		return date;
	}

	public String getTitre() {
		return titre;
	}

	public String getContenu() {
		return contenu;
	}
}
