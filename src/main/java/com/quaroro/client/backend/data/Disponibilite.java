package com.quaroro.client.backend.data;

/**
 * One slot: debut is yyyy-MM-dd HH:mm:ss, heure_debut and heure_fin are for display.
 */
public class Disponibilite {

	private String debut;
	private String heure_debut;
	private String heure_fin;
	private String personnel_id;
	private boolean is_dispo;

	public String getDebut() {
		return debut;
	}

	public String getHeure_debut() {
		return heure_debut;
	}

	public String getHeure_fin() {
		return heure_fin;
	}

	public String getPersonnel_id() {
		return personnel_id;
	}

	public boolean isIs_dispo() {
		return is_dispo;
	}
}
