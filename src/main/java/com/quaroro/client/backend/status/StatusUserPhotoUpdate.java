/*
 * Like Status itself, it is decoded for status and message only.
 */
package com.quaroro.client.backend.status;

public class StatusUserPhotoUpdate extends Status {
}
