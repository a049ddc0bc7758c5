/*
 * Pairs an auth token and a group id with one visibility flag; with the no-argument constructor
 * the flag is false and both strings are null.
 */
package com.app.wayo.entities.httpRequest.groups;

public class SetVisibleGroupRequest {

	private String AuthToken;
	private String GroupId;
	private boolean Visible;

	public SetVisibleGroupRequest() {
	}

	public SetVisibleGroupRequest(String authToken, String groupId, boolean visible) {
		AuthToken = authToken;
		GroupId = groupId;
		Visible = visible;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getGroupId() {
		return GroupId;
	}

	public boolean isVisible() {
		return Visible;
	}
}
