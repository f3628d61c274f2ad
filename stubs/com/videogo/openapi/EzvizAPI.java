/*
 * Stand-in for the camera service SDK's entry point (com.videogo.openapi.EzvizAPI): keeps the access token the
 * school's server hands out, for the camera list screen.
 */
package com.videogo.openapi;

public class EzvizAPI {

	private static EzvizAPI instance;

	private String accessToken;

	private EzvizAPI() {
	}

	public static synchronized EzvizAPI getInstance() {
		if (instance == null) {
			instance = new EzvizAPI();
		}
		return instance;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
