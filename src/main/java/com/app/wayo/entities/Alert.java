/*
 * Links one user to one place with two flags: whether to be notified on entering and on leaving
 * it. Gson fills it from JSON, and the second constructor builds one in code. The setters let the
 * flags change after creation. As a Parcelable it writes the two ids as strings and the flags as
 * bytes, and reads them back in the same order.
 */
package com.app.wayo.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's enter and exit notification flags for one place, paired with the place by PlaceId.
 */
public class Alert implements Parcelable {

    @SerializedName("PlaceId")
    private String placeId;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("Enter")
    private boolean enter;
    @SerializedName("Exit")
    private boolean exit;

    public Alert() {
    }

    /**
     * Builds an alert in code without JSON, with both flags set at once.
     */
    public Alert(String placeId, String userId, boolean enter, boolean exit) {
        this.placeId = placeId;
        this.userId = userId;
        this.enter = enter;
        this.exit = exit;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnter() {
        return enter;
    }

    public void setEnter(boolean enter) {
        this.enter = enter;
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.placeId);
        dest.writeString(this.userId);
        // Parcel has no boolean write here, so each flag goes as byte 1 for true or 0 for false.
        dest.writeByte(this.enter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exit ? (byte) 1 : (byte) 0);
    }

    /**
     * The reads follow writeToParcel's order: placeId, userId, enter, exit.
     */
    protected Alert(Parcel in) {
        this.placeId = in.readString();
        this.userId = in.readString();
        // Any nonzero byte reads as true, so 1 becomes true and 0 becomes false.
        this.enter = in.readByte() != 0;
        this.exit = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
