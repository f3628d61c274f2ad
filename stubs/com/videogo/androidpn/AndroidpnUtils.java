/*
 * Stand-in for the camera service SDK's push helper (com.videogo.androidpn.AndroidpnUtils): the real one starts a
 * service that receives the cameras' alarms; this one keeps that it was started, once per process.
 */
package com.videogo.androidpn;

import android.content.Context;
import android.util.Log;

public class AndroidpnUtils {

	private static final String TAG = "AndroidpnUtils";

	private static boolean started;

	public static synchronized void startPushServer(Context context) {
		if (!started) {
			started = true;
			Log.i(TAG, "push server started for " + context.getPackageName());
		}
	}
}
