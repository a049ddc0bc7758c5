/*
 * Pairs an auth token with a group id; the no-argument constructor leaves both null, and there are
 * no setters.
 */
package com.app.wayo.entities.httpRequest.groups;

public class JoinRejectGroupRequest {

	private String AuthToken;
	private String GroupId;

	public JoinRejectGroupRequest() {
	}

	public JoinRejectGroupRequest(String authToken, String groupId) {
		AuthToken = authToken;
		GroupId = groupId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getGroupId() {
		return GroupId;
	}
}
