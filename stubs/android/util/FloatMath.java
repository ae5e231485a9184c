/*
 * Stand-in for android.util.FloatMath, which Android removed in API 23 (the SDK 35 jar that the
 * build compiles against has none): the one member that ImageViewActivity calls.
 */
package android.util;

public class FloatMath {
	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}
}
