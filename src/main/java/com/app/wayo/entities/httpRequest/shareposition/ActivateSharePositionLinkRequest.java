/*
 * Names a share-position link by id, together with the session auth token, for an activation call;
 * the cancel body has the same two fields and differs only in its type.
 */
package com.app.wayo.entities.httpRequest.shareposition;

public class ActivateSharePositionLinkRequest {

	private String AuthToken;
	private String SharePositionId;

	public ActivateSharePositionLinkRequest() {
	}

	public ActivateSharePositionLinkRequest(String authToken, String sharePositionId) {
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
