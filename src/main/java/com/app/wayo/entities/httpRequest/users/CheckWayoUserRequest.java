/*
 * Wraps the auth token and a list of contacts for a user lookup call; the list is kept by
 * reference, not copied.
 */
package com.app.wayo.entities.httpRequest.users;

import com.app.wayo.entities.httpResponse.users.Contact;

import java.util.ArrayList;

public class CheckWayoUserRequest {
	
	String AuthToken;
	ArrayList<Contact> Contacts;

	public CheckWayoUserRequest(){}

	public CheckWayoUserRequest(String authToken, ArrayList<Contact> contacts) {
		AuthToken = authToken;
		Contacts = contacts;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}


	public ArrayList<Contact> getContacts() {
		return Contacts;
	}

	public void setContacts(ArrayList<Contact> contacts) {
		Contacts = contacts;
	}

	/**
	 * Prints both fields. The contacts part uses ArrayList's own string form, which lists each
	 * contact's toString, and a null list prints as null.
	 */
	@Override
	public String toString() {
		return "CheckWayoUserRequest{" +
				"AuthToken='" + AuthToken + '\'' +
				", Contacts=" + Contacts +
				'}';
	}
}
