/*
 * Holds one connection result: the text fields status, code and message, plus the Commercant, its
 * Prestations and Personnels lists, its Periodes and its CategoriePrestation list. It is a plain
 * bean with no logic; each field is null until set, and lists are returned as stored rather than
 * copied.
 */
package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.CategoriePrestation;
import com.quaroro.client.backend.data.Commercant;
import com.quaroro.client.backend.data.Periodes;
import com.quaroro.client.backend.data.Personnels;
import com.quaroro.client.backend.data.Prestations;

import java.util.List;

public class StatusConnexion {

	/**
	 * status and code are kept as free text, so callers compare strings; nothing here restricts
	 * their values.
	 */
	private String status;
	private Commercant commercant;
	private List<Prestations> prestations;
	private List<Personnels> personnels;
	private Periodes periodes;
	private String code;
	private String message;
	/**
	 * The underscore in this name carries into getCategorie_prestation and
	 * setCategorie_prestation, which are named after it.
	 */
	private List<CategoriePrestation> categorie_prestation;

	public String getStatus() {
		return status;
	}

	public Commercant getCommercant() {
		return commercant;
	}

	public List<Prestations> getPrestations() {
		return prestations;
	}

	public List<Personnels> getPersonnels() {
		return personnels;
	}

	public Periodes getPeriodes() {
		return periodes;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCommercant(Commercant commercant) {
		this.commercant = commercant;
	}

	public void setPrestations(List<Prestations> prestations) {
		this.prestations = prestations;
	}

	public void setPersonnels(List<Personnels> personnels) {
		this.personnels = personnels;
	}

	public void setPeriodes(Periodes periodes) {
		this.periodes = periodes;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}


	public List<CategoriePrestation> getCategorie_prestation() {
		return categorie_prestation;
	}


	public void setCategorie_prestation(List<CategoriePrestation> categorie_prestation) {
		this.categorie_prestation = categorie_prestation;
	}
}
