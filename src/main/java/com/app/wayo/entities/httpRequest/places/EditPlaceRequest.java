/*
 * Has the same fields as the create-place request, except that a place id stands where the group
 * id would be, so the request names the place itself.
 */
package com.app.wayo.entities.httpRequest.places;

public class EditPlaceRequest {

	private String AuthToken;
	private String PlaceId;
	private String Name;
	private double Latitude;
	private double Longitude;
	private int Radius;
	private String Address;

	public EditPlaceRequest() {
	}

	public EditPlaceRequest(String authToken, String placeId, String name, double latitude, double longitude, int radius, String address) {
		AuthToken = authToken;
		PlaceId = placeId;
		Name = name;
		Latitude = latitude;
		Longitude = longitude;
		Radius = radius;
		// Values are stored exactly as given; no range checks are made, and the no-argument
		// constructor leaves the numbers zero and the strings null.
		Address = address;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getPlaceId() {
		return PlaceId;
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
