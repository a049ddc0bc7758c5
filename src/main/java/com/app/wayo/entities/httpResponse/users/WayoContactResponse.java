package com.app.wayo.entities.httpResponse.users;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer for each phone number sent by the contact check.
 */
public class WayoContactResponse {

    @SerializedName("ContactsWayoUser")
    private List<ContactWayoUser> contactsWayoUser;

    public WayoContactResponse() {
    }

    public List<ContactWayoUser> getContactsWayoUser() {
        return contactsWayoUser;
    }
}
