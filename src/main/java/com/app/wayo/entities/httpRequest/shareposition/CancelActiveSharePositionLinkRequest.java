/*
 * Names an active share-position link by id, together with the session auth token, for a
 * cancellation call; its shape matches the activation body, so only the class tells the two apart.
 */
package com.app.wayo.entities.httpRequest.shareposition;

public class CancelActiveSharePositionLinkRequest {

	private String AuthToken;
	private String SharePositionId;

	public CancelActiveSharePositionLinkRequest() {
	}

	public CancelActiveSharePositionLinkRequest(String authToken, String sharePositionId) {
		AuthToken = authToken;
		SharePositionId = sharePositionId;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}

	public String getSharePositionId() {
		return SharePositionId;
	}

	public void setSharePositionId(String sharePositionId) {
		SharePositionId = sharePositionId;
	}


}
