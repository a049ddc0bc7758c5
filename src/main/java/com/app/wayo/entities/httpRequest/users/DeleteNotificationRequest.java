/*
 * Pairs an auth token with the id of one notification; only getters are offered, and the
 * no-argument constructor leaves both null.
 */
package com.app.wayo.entities.httpRequest.users;

public class DeleteNotificationRequest {

	private String AuthToken;
	private String NotificationId;

	public DeleteNotificationRequest() {
	}

	public DeleteNotificationRequest(String authToken, String notificationId) {
		AuthToken = authToken;
		NotificationId = notificationId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public String getNotificationId() {
		return NotificationId;
	}
}
