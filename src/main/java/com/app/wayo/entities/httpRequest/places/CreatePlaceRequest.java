/*
 * Request body for a new place tied to a group: a name, an address, centre latitude and longitude
 * as doubles, and an integer radius, plus the auth token.
 */
package com.app.wayo.entities.httpRequest.places;

public class CreatePlaceRequest {

	private String AuthToken;
	private String GroupId;
	private String Name;
	private double Latitude;
	private double Longitude;
	private int Radius;
	private String Address;

	public CreatePlaceRequest() {
	}

	public CreatePlaceRequest(String authToken, String groupId, String name, double latitude, double longitude, int radius, String address) {
		AuthToken = authToken;
		GroupId = groupId;
		Name = name;
		Latitude = latitude;
		Longitude = longitude;
		Radius = radius;
		// Values are stored exactly as given; nothing here checks coordinate ranges or that the
		// radius is positive, and the no-argument constructor leaves the numbers zero.
		Address = address;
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

	public double getLatitude() {
		return Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public int getRadius() {
		return Radius;
	}

	public String getAddress() {
		return Address;
	}
}
