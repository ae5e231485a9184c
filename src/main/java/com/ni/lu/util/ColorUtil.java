/*
 * Turns an MColor's three parts into an opaque Android colour int.
 */
package com.ni.lu.util;

import android.graphics.Color;

public class ColorUtil {
	public static int rgb(MColor color) {
		return Color.rgb(color.red, color.green, color.blue);
	}
}
