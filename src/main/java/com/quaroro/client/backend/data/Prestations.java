/*
 * Holds one service entry as strings: its id, owning commercantId, name, duration, price, number
 * of people, description and personnelId. No field is parsed or validated, so duration, price and
 * count stay as text, and every setter overwrites its value as given, null included.
 */
package com.quaroro.client.backend.data;

public class Prestations {

	private String id;
	private String commercantId;
	private String nom;
	private String duree;
	private String prix;
	private String nbrPersonne;
	private String description;
	private String personnelId;

	/**
	 * Short form for id and name only; commercantId, duree, prix, nbrPersonne and personnelId stay
	 * null, while description starts as an empty string rather than null.
	 */
	public Prestations(String id, String nom)
	{
		this.id = id;
		this.nom = nom;
		this.description = "";
	}

	/**
	 * Assigns all eight values exactly as passed, so any null argument leaves that field null.
	 */
	public Prestations(String id, String commercantId, String nom, String duree, String prix, String nbrPersonne,
			String description, String personnelId) 
	{
		this.id = id;
		this.commercantId = commercantId;
		this.nom = nom;
		this.duree = duree;
		this.prix = prix;
		this.nbrPersonne = nbrPersonne;
		this.description = description;
		this.personnelId = personnelId;
	}

	public String getId() {
		return id;
	}
	public String getCommercantId() {
		return commercantId;
	}
	public String getNom() {
		return nom;
	}
	public String getDuree() {
		return duree;
	}
	public String getPrix() {
		return prix;
	}
	public String getNbrPersonne() {
		return nbrPersonne;
	}
	public String getDescription() {
		return description;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setCommercantId(String commercantId) {
		this.commercantId = commercantId;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public void setDuree(String duree) {
		this.duree = duree;
	}
	public void setPrix(String prix) {
		this.prix = prix;
	}
	public void setNbrPersonne(String nbrPersonne) {
		this.nbrPersonne = nbrPersonne;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getPersonnelId() {
		return personnelId;
	}

	public void setPersonnelId(String personnelId) {
		this.personnelId = personnelId;
	}
}
