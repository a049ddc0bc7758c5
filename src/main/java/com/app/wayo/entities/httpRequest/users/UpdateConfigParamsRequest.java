/*
 * Request body pairing an auth token with location settings: minimum interval, minimum distance,
 * accuracy and power as ints, and a provider name. The class attaches no units or ranges to the
 * numbers; the no-argument constructor leaves them zero and both strings null.
 */
package com.app.wayo.entities.httpRequest.users;

public class UpdateConfigParamsRequest {

	private String AuthToken;
	private int MinInterval;
	private int MinDistance;
	private int Accuracy;
	private int Power;
	private String Provider;

	public UpdateConfigParamsRequest() {
	}

	public UpdateConfigParamsRequest(String authToken, int minInterval, int minDistance, int accuracy, int power, String provider) {
		AuthToken = authToken;
		MinInterval = minInterval;
		MinDistance = minDistance;
		Accuracy = accuracy;
		Power = power;
		Provider = provider;
	}

	public String getAuthToken() {
		return AuthToken;
	}

	public int getMinInterval() {
		return MinInterval;
	}

	public int getMinDistance() {
		return MinDistance;
	}

	public int getAccuracy() {
		return Accuracy;
	}

	public int getPower() {
		return Power;
	}

	public String getProvider() {
		return Provider;
	}
}
