/*
 * Binds a push token and a platform name to the session auth token for a push registration call.
 * All three values are stored as given, and the empty constructor leaves them null for setter use.
 */
package com.app.wayo.entities.httpRequest.push;

public class RegisterPushRequest {

	private String AuthToken;
	private String PushToken;
	private String Platform;


	public RegisterPushRequest() {
	}

	public RegisterPushRequest(String authToken, String pushToken, String platform) {
		AuthToken = authToken;
		PushToken = pushToken;
		Platform = platform;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}

	public String getPushToken() {
		return PushToken;
	}

	public void setPushToken(String pushToken) {
		PushToken = pushToken;
	}

	public String getPlatform() {
		return Platform;
	}

	public void setPlatform(String platform) {
		Platform = platform;
	}
}
