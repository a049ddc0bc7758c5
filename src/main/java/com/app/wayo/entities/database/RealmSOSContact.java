/*
 * Holds one SOS contact's user id, name, phone number and avatar address as a Realm-managed
 * record, with one plain getter and setter per field. Realm maps each private field to a stored
 * column, so adding, removing or renaming a field changes the stored schema.
 */
package com.app.wayo.entities.database;

import io.realm.RealmObject;

/**
 * An SOS contact as stored locally.
 */
public class RealmSOSContact extends RealmObject {

    private String userId;
    private String name;
    private String phone;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
