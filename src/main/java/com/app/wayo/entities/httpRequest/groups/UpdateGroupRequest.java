/*
 * Request body naming an existing group by id, with its new name, the public and moderation flags,
 * and member ids as strings, plus the auth token.
 */
package com.app.wayo.entities.httpRequest.groups;

import java.util.ArrayList;

public class UpdateGroupRequest {

	private String AuthToken;
	private String GroupId;
	private String Name;
	private boolean PublicGroup;
	private boolean Moderation;
	private ArrayList<String> Users;

	public UpdateGroupRequest() {
	}

	public UpdateGroupRequest(String authToken, String groupId, String name, boolean publicGroup, boolean moderation, ArrayList<String> users) {
		AuthToken = authToken;
		GroupId = groupId;
		Name = name;
		PublicGroup = publicGroup;
		Moderation = moderation;
		// The list reference is kept as given, not copied, so changes to the caller's list after
		// construction show through getUsers.
		Users = users;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getGroupId() {
		return GroupId;
	}

	public String getName() {
		return Name;
	}

	public boolean isPublicGroup() {
		return PublicGroup;
	}

	public boolean isModeration() {
		return Moderation;
	}

	public ArrayList<String> getUsers() {
		return Users;
	}
}
