/*
 * Pairs a phone-book name and number, the only two fields Gson handles, with client-only state:
 * the photo, the avatar address, a friend count, whether the number belongs to an app user, and a
 * checked flag. The transient fields are skipped by Gson both ways, so after any decode they hold
 * null, zero or false until code sets them.
 */
package com.app.wayo.entities.httpResponse.users;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

/**
 * A phone-book contact. Only Name and Phone are sent (inside CheckWayoUserRequest); the other
 * fields are filled on the client from the server's answer and the phone book.
 */
public class Contact {

    @SerializedName("Name")
    private String name;
    @SerializedName("Phone")
    private String phone;

    /**
     * Set only through the three-argument constructor; there is no setter for it.
     */
    private transient Bitmap photo;
    private transient String avatarUrl;
    private transient int friendsInWayo;
    private transient boolean wayoUser;
    /**
     * Selection state kept on the client only; it starts false.
     */
    private transient boolean checked;

    public Contact() {
    }

    public Contact(String name, String phone, Bitmap photo) {
        this.name = name;
        this.phone = phone;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getFriendsInWayo() {
        return friendsInWayo;
    }

    public void setFriendsInWayo(int friendsInWayo) {
        this.friendsInWayo = friendsInWayo;
    }

    public boolean isWayoUser() {
        return wayoUser;
    }

    public void setWayoUser(boolean wayoUser) {
        this.wayoUser = wayoUser;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // For example, name "Home" and phone "600" give "Home(600)"; a null part prints as "null".
        return name + "(" + phone + ")";
    }
}
