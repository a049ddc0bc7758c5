package com.app.wayo.entities.httpRequest.places;

/**
 * Sets a user's enter/exit alert for a place; the two-argument form names only the place, as the
 * delete-place call sends it.
 */
public class AlertRequest {

	private String AuthToken;
	private String PlaceId;
	private String UserId;
	private boolean Enter;
	private boolean Exit;

	public AlertRequest() {
	}

	public AlertRequest(String authToken, String placeId, String userId, boolean enter, boolean exit) {
		AuthToken = authToken;
		PlaceId = placeId;
		UserId = userId;
		Enter = enter;
		Exit = exit;
	}

	public AlertRequest(String authToken, String placeId) {
		AuthToken = authToken;
		PlaceId = placeId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getPlaceId() {
		return PlaceId;
	}

	public String getUserId() {
		return UserId;
	}

	public boolean isEnter() {
		return Enter;
	}

	public boolean isExit() {
		return Exit;
	}
}
