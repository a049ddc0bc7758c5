/*
 * Holds an SOS from another user: who sent it, their avatar, the group and the end date, all read
 * by Gson from JSON. As a Parcelable it writes the four strings in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package com.app.wayo.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An SOS that another user is sending to this one, active until EndDate.
 */
public class ActiveUserSOS implements Parcelable {

    @SerializedName("UserId")
    private String userId;
    @SerializedName("AvatarURL")
    private String avatarUrl;
    @SerializedName("GroupId")
    private String groupId;
    @SerializedName("EndDate")
    private String endDate;

    /**
     * Gson uses this constructor, and each field it finds no key for stays null.
     */
    public ActiveUserSOS() {
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order userId, avatarUrl, groupId, endDate must match the reads in the Parcel
        // constructor. Swapping two lines on one side silently swaps those values.
        dest.writeString(this.userId);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.groupId);
        dest.writeString(this.endDate);
    }

    /**
     * Null strings written by writeToParcel come back as null.
     */
    protected ActiveUserSOS(Parcel in) {
        this.userId = in.readString();
        this.avatarUrl = in.readString();
        this.groupId = in.readString();
        this.endDate = in.readString();
    }

    public static final Parcelable.Creator<ActiveUserSOS> CREATOR = new Parcelable.Creator<ActiveUserSOS>() {
        @Override
        public ActiveUserSOS createFromParcel(Parcel source) {
            return new ActiveUserSOS(source);
        }

        @Override
        public ActiveUserSOS[] newArray(int size) {
            return new ActiveUserSOS[size];
        }
    };
}
