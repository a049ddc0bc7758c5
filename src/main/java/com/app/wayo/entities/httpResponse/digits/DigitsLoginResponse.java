package com.app.wayo.entities.httpResponse.digits;

import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the phone login: the login data under "Data".
 */
public class DigitsLoginResponse {

    @SerializedName("Data")
    private LoginRegisterResponse data;

    public DigitsLoginResponse() {
    }

    public LoginRegisterResponse getData() {
        return data;
    }
}
