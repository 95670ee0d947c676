/*
 * Adds nothing to Status: only status and message are decoded.
 */
package com.quaroro.client.backend.status;

public class StatusRendezvousDelete extends Status {
}
