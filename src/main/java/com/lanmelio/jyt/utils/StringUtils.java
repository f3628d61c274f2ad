/*
 * Null-safe string checks: empty, blank after trimming, and a simple email shape.
 */
package com.lanmelio.jyt.utils;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * null 或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 或只有空白
	 */
	public static boolean isEmptyAll(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmptyAll(String str) {
		return !isEmptyAll(str);
	}

	public static boolean isEmail(String str) {
		// The input is trimmed first, so surrounding spaces still pass.
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
