package com.quaroro.client.backend.data;

/**
 * One opening period of a weekday; debut and fin are HH:mm:ss.
 */
public class Jour {

	private String periode;
	private String debut;
	private String fin;

	public String getPeriode() {
		return periode;
	}

	public String getDebut() {
		return debut;
	}

	public String getFin() {
		return fin;
	}
}
