/*
 * Pairs an auth token with purchase receipt data for a subscription call, using Gson annotations
 * to fix both JSON keys.
 */
package com.app.wayo.entities.httpRequest.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRequest {

	@Expose
	@SerializedName("authToken")
	private String authToken;

	/**
	 * SerializedName is required here because the hyphenated key cannot be written as a Java field
	 * name.
	 */
	@Expose
	@SerializedName("receipt-data")
	private String receiptData;

	public PurchaseRequest(String token, String data) {
		authToken = token;
		receiptData = data;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getReceiptData() {
		return receiptData;
	}

	public void setReceiptData(String receiptData) {
		this.receiptData = receiptData;
	}
}
