/*
 * Bundles an auth token, a group id and a user id into one request body; only getters are offered,
 * so values are fixed at construction.
 */
package com.app.wayo.entities.httpRequest.groups;

public class GroupKickOutRequest {

	private String AuthToken;
	private String GroupId;
	private String UserId;

	public GroupKickOutRequest() {
	}

	public GroupKickOutRequest(String authToken, String groupId, String userId) {
		AuthToken = authToken;
		GroupId = groupId;
		UserId = userId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getGroupId() {
		return GroupId;
	}

	public String getUserId() {
		return UserId;
	}
}
