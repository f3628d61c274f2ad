/*
 * Keeps one shared Gson instance for all JSON conversion in the app.
 */
package com.lanmelio.jyt.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * 全应用共用一个Gson，日期格式与服务器一致
 */
public class GSONUtils {

	/**
	 * The date pattern has no zone part, so dates are read and written in the device's default
	 * time zone.
	 */
	private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	/**
	 * A TypeToken carries generic types such as lists, which a plain Class cannot.
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		return gson.fromJson(json, token.getType());
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
