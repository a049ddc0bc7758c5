/*
 * Request body describing a new group: the auth token, its name and description, the public and
 * visible flags, and member ids as strings.
 */
package com.app.wayo.entities.httpRequest.groups;

import java.util.ArrayList;

public class CreateGroupRequest {

	private String AuthToken;
	private String Name;
	private boolean PublicGroup;
	private String Description;
	private boolean Visible;
	private ArrayList<String> Users;

	public CreateGroupRequest() {
	}

	public CreateGroupRequest(String authToken, String name, boolean publicGroup, String description, boolean visible, ArrayList<String> users) {
		AuthToken = authToken;
		Name = name;
		PublicGroup = publicGroup;
		Description = description;
		Visible = visible;
		// The list reference is stored as given, not copied, so later changes to the caller's list
		// show through getUsers.
		Users = users;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getName() {
		return Name;
	}

	public boolean isPublicGroup() {
		return PublicGroup;
	}

	public String getDescription() {
		return Description;
	}

	public boolean isVisible() {
		return Visible;
	}

	public ArrayList<String> getUsers() {
		return Users;
	}
}
