/*
 * Converts a dp value to whole pixels using the system display density, rounding to the nearest
 * pixel for positive inputs.
 */
package com.lanmelio.jyt.utils;

import android.content.res.Resources;

public class PixelUtil {

	/**
	 * dp 转 px
	 */
	public static int dp2px(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
