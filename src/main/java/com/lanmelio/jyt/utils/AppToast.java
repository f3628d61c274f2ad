/*
 * Thin wrappers that show a toast of short or long duration for a given context.
 */
package com.lanmelio.jyt.utils;

import android.content.Context;
import android.widget.Toast;

public class AppToast {

	public static void toastShortMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastLongMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
