package com.app.wayo.entities.httpResponse.users;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for one sent phone number: whether it belongs to a user of the app.
 */
public class ContactWayoUser {

    @SerializedName("Phone")
    private String phone;
    @SerializedName("WayoUser")
    private boolean wayoUser;
    @SerializedName("FriendsInWayo")
    private int friendsInWayo;
    @SerializedName("AvatarURL")
    private String avatarUrl;

    public ContactWayoUser() {
    }

    public String getPhone() {
        return phone;
    }

    public boolean isWayoUser() {
        return wayoUser;
    }

    public int getFriendsInWayo() {
        return friendsInWayo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
