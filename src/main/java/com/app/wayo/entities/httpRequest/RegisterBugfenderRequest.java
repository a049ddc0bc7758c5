/*
 * Pairs a session auth token with a Bugfender device id for registration; both start null with the
 * empty constructor and are stored as given, unchecked.
 */
package com.app.wayo.entities.httpRequest;

public class RegisterBugfenderRequest {

	private String AuthToken;
	private String BugfenderId;

	public RegisterBugfenderRequest() {
	}

	public RegisterBugfenderRequest(String authToken, String bugfenderId) {
		AuthToken = authToken;
		BugfenderId = bugfenderId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}

	public String getBugfenderId() {
		return BugfenderId;
	}

	public void setBugfenderId(String bugfenderId) {
		BugfenderId = bugfenderId;
	}

}
