/*
 * Stand-in for the Umeng analytics service (MobclickAgent), which is not served here: it only
 * logs the screens that resume and pause while debug mode is on, and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		if (debugMode) {
			Log.d("MobclickAgent", "onResume " + context.getClass().getName());
		}
	}

	public static void onPause(Context context) {
		if (debugMode) {
			Log.d("MobclickAgent", "onPause " + context.getClass().getName());
		}
	}
}
