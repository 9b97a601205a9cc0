/*
 * Describes one uploaded image file as sent by the server: its sequence number, stored name, size
 * and URL, all read-only.
 */
package com.melralia.goodlock.net.data;

import com.google.gson.annotations.SerializedName;

public class ImageFile {
	@SerializedName("fileSeq")
	private long fileSeq;
	/**
	 * The Java name filename maps to the JSON key saveFilename, so any search for "saveFilename"
	 * lands here.
	 */
	@SerializedName("saveFilename")
	private String filename;
	@SerializedName("fileSize")
	private long fileSize;
	@SerializedName("fileUrl")
	private String fileUrl;

	public long getFileSeq() {
		return fileSeq;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFilename() {
		return filename;
	}
}
