/*
 * Carries a booking request between screens as plain fields: setters fill it, and getters read it
 * back. client_id, date_debut_total and date_fin_total have setters but no getters, so nothing
 * reads them through this class.
 */
package com.quaroro.client.backend.data;

import java.util.List;

/**
 * What booking step 1 hands to step 2: the request and the slots found for it.
 */
public class RendezvousDisponibilite {

	private String client_id;
	private String date;
	/**
	 * The day in display form, as in StatusRendezvousDisponibilite's datefr.
	 */
	private String datefr;
	private String date_debut_total;
	private String date_fin_total;
	private String personnel_id;
	private String prestation_id;
	private String periode;
	private String commentaire;
	/**
	 * The slots list is stored by reference, so later changes to the caller's list show here too.
	 */
	private List<Disponibilite> disponibilite;

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDatefr() {
		return datefr;
	}

	public void setDatefr(String datefr) {
		this.datefr = datefr;
	}

	public void setDate_debut_total(String date_debut_total) {
		this.date_debut_total = date_debut_total;
	}

	public void setDate_fin_total(String date_fin_total) {
		this.date_fin_total = date_fin_total;
	}

	public String getPersonnel_id() {
		return personnel_id;
	}

	public void setPersonnel_id(String personnel_id) {
		this.personnel_id = personnel_id;
	}

	public String getPrestation_id() {
		return prestation_id;
	}

	public void setPrestation_id(String prestation_id) {
		this.prestation_id = prestation_id;
	}

	public String getPeriode() {
		return periode;
	}

	public void setPeriode(String periode) {
		this.periode = periode;
	}

	public String getCommentaire() {
		return commentaire;
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = commentaire;
	}

	public List<Disponibilite> getDisponibilite() {
		return disponibilite;
	}

	public void setDisponibilite(List<Disponibilite> disponibilite) {
		this.disponibilite = disponibilite;
	}
}
