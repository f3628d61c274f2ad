/*
 * Stand-in for the push service SDK's entry point (cn.jpush.android.api.JPushInterface): the real one counts the
 * screens the user sees for its statistics; this one only keeps which screen is in front.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static String resumedScreen;

	public static void onResume(Context context) {
		resumedScreen = context.getClass().getName();
		Log.i(TAG, "onResume " + resumedScreen);
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumedScreen)) {
			resumedScreen = null;
		}
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
