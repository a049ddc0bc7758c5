/*
 * Asks for a share-position link under the session auth token. The duration is passed as a plain
 * int code whose allowed values are not checked here.
 */
package com.app.wayo.entities.httpRequest.shareposition;

public class SharePositionLinkRequest {

	private String AuthToken;
	private int DurationType;

	public SharePositionLinkRequest() {
	}

	public SharePositionLinkRequest(String authToken, int durationType) {
		AuthToken = authToken;
		DurationType = durationType;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}

	public int getDurationType() {
		return DurationType;
	}

	public void setDurationType(int durationType) {
		DurationType = durationType;
	}


}
