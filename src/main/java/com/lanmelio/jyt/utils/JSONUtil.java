/*
 * Turns an object into JSON through the shared GSONUtils instance.
 */
package com.lanmelio.jyt.utils;

public class JSONUtil {

	/**
	 * 对象转为提交给服务器的JSON
	 */
	public static String objectToJson(Object object) {
		return GSONUtils.toJson(object);
	}
}
