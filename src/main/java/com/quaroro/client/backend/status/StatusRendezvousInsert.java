/*
 * It has no fields beyond Status; the answer is read for status and message only.
 */
package com.quaroro.client.backend.status;

public class StatusRendezvousInsert extends Status {
}
