/*
 * Forwards messages to android.util.Log at info and error level, with a default tag for the
 * two-argument error call.
 */
package com.lanmelio.jyt.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "JYT";

	public static void i(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
