/*
 * Stand-in for the push service SDK's entry point (cn.jpush.android.api.JPushInterface): the real one counts the
 * screens the user sees for its statistics; this one only logs them.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
