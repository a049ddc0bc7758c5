/*
 * Carries an auth token, a group id and a list of user ids; the list is stored by reference, not
 * copied, so the caller's later edits show through.
 */
package com.app.wayo.entities.httpRequest.users;

import java.util.List;

public class GetUsersDataRequest {

	private String AuthToken;
	private String GroupId;
	private List<String> UsersIds;

	public GetUsersDataRequest() {
	}

	public GetUsersDataRequest(String authToken, String groupId, List<String> usersIds) {
		AuthToken = authToken;
		GroupId = groupId;
		UsersIds = usersIds;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getGroupId() {
		return GroupId;
	}

	public List<String> getUsersIds() {
		return UsersIds;
	}
}
