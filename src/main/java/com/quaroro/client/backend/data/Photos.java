package com.quaroro.client.backend.data;

/**
 * One photo of a salon; video is the address of a video that goes with it, or null.
 */
public class Photos {

	private String fileImg;
	private String video;

	public String getFileImg() {
		return fileImg;
	}

	public String getVideo() {
		return video;
	}
}
