package com.ni.lu.util;

/**
 * An opaque colour by its red, green and blue parts; getIntValue packs them as 0xRRGGBB.
 */
public class MColor {
	public final int red;
	public final int green;
	public final int blue;

	public MColor(int intValue) {
		this((intValue >> 16) & 0xFF, (intValue >> 8) & 0xFF, intValue & 0xFF);
	}

	public MColor(int red, int green, int blue) {
		this.red = red & 0xFF;
		this.green = green & 0xFF;
		this.blue = blue & 0xFF;
	}

	public int getIntValue() {
		return (red << 16) | (green << 8) | blue;
	}
}
