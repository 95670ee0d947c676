/*
 * Carries only the blacklisted flag and, unlike the other answers, does not extend Status.
 */
package com.quaroro.client.backend.status;

public class StatusBlacklisted {

	private boolean is_blacklisted;

	public boolean isIs_blacklisted() {
		return is_blacklisted;
	}
}
