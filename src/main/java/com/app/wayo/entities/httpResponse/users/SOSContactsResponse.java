package com.app.wayo.entities.httpResponse.users;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users who can receive this user's SOS.
 */
public class SOSContactsResponse {

    @SerializedName("Contacts")
    private List<SOSContact> contacts;

    public SOSContactsResponse() {
    }

    public List<SOSContact> getContacts() {
        return contacts;
    }
}
