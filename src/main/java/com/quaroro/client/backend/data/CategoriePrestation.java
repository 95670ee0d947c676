package com.quaroro.client.backend.data;

import java.util.List;

public class CategoriePrestation {

	private String nom;
	private List<Prestations> prestations;

	/**
	 * A category with no prestations, such as the hint at the top of a spinner.
	 */
	public CategoriePrestation(String nom) {
		this.nom = nom;
	}

	public String getNom() {
		return nom;
	}

	public List<Prestations> getPrestations() {
		return prestations;
	}
}
