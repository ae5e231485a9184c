package com.ni.lu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.normedex.mains.MainActivity;
import com.normedex.mains.kuaituchakan.BuildConfig;

import java.util.Locale;

/**
 * Log, size text, and the trial: the play counter kept in SharedPreferences.
 */
public class L {
	private static final String TAG = "kuaituchakan";
	private static final String PREFERENCES = "play";
	private static final String COUNT_KEY = "count";

	public static void l(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 文件大小：1023 gives "1023B", 2048 gives "2.00K", 3145728 gives "3.00M".
	 */
	public static String getFileSizeM(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024.0);
		}
		return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024.0));
	}

	public static int getCount(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(COUNT_KEY, 0);
	}

	public static void setPlayCount(Context context, int count) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE).edit();
		editor.putInt(COUNT_KEY, count);
		editor.commit();
	}

	/**
	 * The trial: open while the play counter is at most 3, or with more than 80 points.
	 */
	public static boolean getJifenCountAccess(Context context) {
		return getCount(context) <= 3 || MainActivity.totalPoint > 80;
	}
}
