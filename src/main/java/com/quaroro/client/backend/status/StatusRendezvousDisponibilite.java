package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.Disponibilite;

import java.util.List;

/**
 * Answer to rd_disponibilitev2: the slots of one day (datefr is that day for display), nbr_dispo
 * of them free; with none free in the coming weeks nbr_dispo is 0 and message says so.
 */
public class StatusRendezvousDisponibilite extends Status {

	private int nbr_dispo;
	private String datefr;
	private List<Disponibilite> disponibilite;

	public int getNbr_dispo() {
		return nbr_dispo;
	}

	public String getDatefr() {
		return datefr;
	}

	public List<Disponibilite> getDisponibilite() {
		return disponibilite;
	}
}
