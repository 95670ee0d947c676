/*
 * Holds a staff member's id and first name, with no setters; AdapterSpinnerPersonnel shows the
 * first name.
 */
package com.quaroro.client.backend.data;

public class Personnels {

	private String id;
	private String prenom;

	public Personnels(String id, String prenom) {
		this.id = id;
		this.prenom = prenom;
	}

	public String getId() {
		return id;
	}

	public String getPrenom() {
		return prenom;
	}
}
