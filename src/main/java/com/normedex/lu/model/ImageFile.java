package com.normedex.lu.model;

/**
 * One picture found on the card: its full path and its length in bytes.
 */
public class ImageFile {
	private final String longName;
	private final long length;

	public ImageFile(String longName, long length) {
		this.longName = longName;
		this.length = length;
	}

	public String getLongName() {
		return longName;
	}

	public long getLength() {
		return length;
	}
}
