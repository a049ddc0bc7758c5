/*
 * Batches several position readings under one auth token for a single upload. The list is stored
 * by reference, so later changes the caller makes to it show up here.
 */
package com.app.wayo.entities.httpRequest.positions;

import java.util.List;

public class SendPositionsRequest {

	String AuthToken;
	List<SendPositionRequest> Positions;

	public SendPositionsRequest() {
	}

	public SendPositionsRequest(String authToken,
			List<SendPositionRequest> positions) {
		AuthToken = authToken;
		Positions = positions;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public void setAuthToken(String authToken) {
		AuthToken = authToken;
	}

	public List<SendPositionRequest> getPositions() {
		return Positions;
	}

	public void setPositions(List<SendPositionRequest> positions) {
		Positions = positions;
	}

}
