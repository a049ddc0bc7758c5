/*
 * Pairs an auth token with a Facebook account id; only getters are offered, and the no-argument
 * constructor leaves both null.
 */
package com.app.wayo.entities.httpRequest.users;

public class LinkFacebookRequest {

	private String AuthToken;
	private String FacebookId;

	public LinkFacebookRequest() {
	}

	public LinkFacebookRequest(String authToken, String facebookId) {
		AuthToken = authToken;
		FacebookId = facebookId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getFacebookId() {
		return FacebookId;
	}
}
