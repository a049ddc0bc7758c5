package com.app.wayo.entities.httpResponse.login;

import com.google.gson.annotations.SerializedName;

/**
 * Version check: Status 0 is up to date, 1 an update is recommended, 2 an update is mandatory.
 */
public class CheckResponse {

    @SerializedName("Status")
    private int status;

    public CheckResponse() {
    }

    public int getStatus() {
        return status;
    }
}
