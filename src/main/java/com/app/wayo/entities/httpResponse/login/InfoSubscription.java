/*
 * Holds the subscription expiry exactly as the server sends it under "ExpiresOn", as an unparsed
 * String, and carries it between components as a Parcelable. The single value is written with
 * writeString and read back with readString, so a null expiry survives the round trip as null.
 */
package com.app.wayo.entities.httpResponse.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoSubscription implements Parcelable {

    /**
     * No date format is imposed here, so whoever reads the string has to parse it.
     */
    @SerializedName("ExpiresOn")
    @Expose
    private String expiresOn;

    public String getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(String expiresOn) {
        this.expiresOn = expiresOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.expiresOn);
    }

    public InfoSubscription() {
    }

    protected InfoSubscription(Parcel in) {
        this.expiresOn = in.readString();
    }

    public static final Parcelable.Creator<InfoSubscription> CREATOR = new Parcelable
            .Creator<InfoSubscription>() {
        @Override
        public InfoSubscription createFromParcel(Parcel source) {
            return new InfoSubscription(source);
        }

        @Override
        public InfoSubscription[] newArray(int size) {
            return new InfoSubscription[size];
        }
    };
}
