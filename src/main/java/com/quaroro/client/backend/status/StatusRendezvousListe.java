package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.RendezvousListe;

import java.util.List;

public class StatusRendezvousListe {

	private String status;
	private String message;
	private List<RendezvousListe> rdv;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<RendezvousListe> getRdv() {
		return rdv;
	}
}
