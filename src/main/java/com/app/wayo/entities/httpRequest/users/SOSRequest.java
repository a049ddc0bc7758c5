/*
 * Carries an auth token and a list of user ids; the list is stored by reference, so the caller's
 * later edits show through getUsersIds.
 */
package com.app.wayo.entities.httpRequest.users;

import java.util.List;

public class SOSRequest {

	private String AuthToken;
	private List<String> UsersIds;

	public SOSRequest() {
	}

	public SOSRequest(String authToken, List<String> usersIds) {
		AuthToken = authToken;
		UsersIds = usersIds;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public List<String> getUsersIds() {
		return UsersIds;
	}
}
