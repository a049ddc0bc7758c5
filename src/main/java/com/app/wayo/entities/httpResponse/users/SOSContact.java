/*
 * Holds one SOS contact as Gson reads it from the server's JSON and lets it travel between Android
 * components as a Parcelable. Only the checked flag can change after creation, through setChecked.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel is
 * read back in exactly the order it was written.
 */
package com.app.wayo.entities.httpResponse.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user who can receive this user's SOS; Checked tells whether it is currently chosen.
 */
public class SOSContact implements Parcelable {

    @SerializedName("UserId")
    private String userId;
    @SerializedName("Name")
    private String name;
    @SerializedName("PhoneNumber")
    private String phoneNumber;
    @SerializedName("AvatarURL")
    private String avatarUrl;
    @SerializedName("Checked")
    private boolean checked;

    public SOSContact() {
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.avatarUrl);
        // The checked flag travels as one byte, 1 for true and 0 for false. The Parcel constructor
        // turns any non-zero byte back into true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    protected SOSContact(Parcel in) {
        this.userId = in.readString();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.avatarUrl = in.readString();
        this.checked = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild SOSContact objects and arrays from a Parcel, so this field
     * must keep this name and stay public static.
     */
    public static final Parcelable.Creator<SOSContact> CREATOR = new Parcelable.Creator<SOSContact>() {
        @Override
        public SOSContact createFromParcel(Parcel source) {
            return new SOSContact(source);
        }

        @Override
        public SOSContact[] newArray(int size) {
            return new SOSContact[size];
        }
    };
}
