/*
 * Carries only an auth token; the no-argument constructor leaves it null.
 */
package com.app.wayo.entities.httpRequest;

public class DeleteAllRequest {

	private String AuthToken;

	public DeleteAllRequest() {
	}

	public DeleteAllRequest(String authToken) {
		AuthToken = authToken;
	}

	public String getAuthToken() {
		return AuthToken;
	}
}
