/*
 * Status plus rdv, the appointments; rdv is null when the answer lacks the field.
 */
package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.RendezvousListe;

import java.util.List;

public class StatusRendezvousListe extends Status {

	private List<RendezvousListe> rdv;

	public List<RendezvousListe> getRdv() {
		return rdv;
	}
}
