/*
 * Sends all HTTP calls through one shared AsyncHttpClient and rewrites every URL with toServer
 * first. Basic auth set here applies to every later request on that client.
 */
package com.lanmelio.jyt.utils;

import com.lanmelio.jyt.constant.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 全应用共用一个 AsyncHttpClient。
 * 服务器地址可由 Java 系统属性 jyt.server 指定（以 / 结尾，默认 Constant.HTTP），以 Constant.HTTP 开头的地址都改发到那里。
 */
public class HttpUtil {
	public static final String SERVER_PROPERTY = "jyt.server";

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 把以 Constant.HTTP 开头的地址换成所设置的服务器地址
	 */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		// URLs are left unchanged when the property is unset or the URL does not start with
		// Constant.HTTP.
		if (server == null || !url.startsWith(Constant.HTTP)) {
			return url;
		}
		// Example: with the property set to S, Constant.HTTP + "a/b" becomes S + "a/b".
		return server + url.substring(Constant.HTTP.length());
	}

	public static void get(String url, ResponseHandlerInterface handler) {
		client.get(toServer(url), handler);
	}

	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.get(toServer(url), params, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(toServer(url), params, handler);
	}

	public static void setBasicAuth(String user, String password) {
		client.setBasicAuth(user, password);
	}
}
