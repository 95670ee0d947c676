/*
 * Wraps a list of Commercant objects; the getter returns the stored list itself, which may be
 * null.
 */
package com.quaroro.client.backend.data;

import java.util.List;

public class Commercants {

	private List<Commercant> commercant;

	public List<Commercant> getCommercant() {
		return commercant;
	}

	public void setCommercant(List<Commercant> commercant) {
		this.commercant = commercant;
	}
}
