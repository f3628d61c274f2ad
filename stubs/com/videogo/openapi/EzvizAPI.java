/*
 * Stand-in for the camera service SDK's entry point (com.videogo.openapi.EzvizAPI): keeps the access token the
 * school's server hands out, for the camera list screen.
 */
package com.videogo.openapi;

public class EzvizAPI {

	private static final EzvizAPI instance = new EzvizAPI();

	private String accessToken;

	private EzvizAPI() {
	}

	public static EzvizAPI getInstance() {
		return instance;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
