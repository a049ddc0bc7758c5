/*
 * Describes a position-sharing link returned by the server: the link text, its id, a status code
 * and an expiration date as text, all decoded by Gson from the keys in the annotations. It is
 * Parcelable, so it can be passed between Android components; the four fields are written and read
 * back in the same fixed order.
 */
package com.app.wayo.entities.httpResponse.shareposition;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A link that shares the user's position; Status 1 means active until ExpirationDate.
 */
public class SharePositionLinkResponse implements Parcelable {

    @SerializedName("Link")
    private String link;
    @SerializedName("SharePositionId")
    private String linkId;
    @SerializedName("Status")
    private int status;
    /**
     * Kept as the server's string; no date parsing happens in this class.
     */
    @SerializedName("ExpirationDate")
    private String expirationDate;

    public SharePositionLinkResponse() {
    }

    public String getLink() {
        return link;
    }

    public String getLinkId() {
        return linkId;
    }

    public int getStatus() {
        return status;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor; a null link, id or
        // date survives the round trip as null.
        dest.writeString(this.link);
        dest.writeString(this.linkId);
        dest.writeInt(this.status);
        dest.writeString(this.expirationDate);
    }

    protected SharePositionLinkResponse(Parcel in) {
        this.link = in.readString();
        this.linkId = in.readString();
        this.status = in.readInt();
        this.expirationDate = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<SharePositionLinkResponse> CREATOR = new Parcelable.Creator<SharePositionLinkResponse>() {
        @Override
        public SharePositionLinkResponse createFromParcel(Parcel source) {
            return new SharePositionLinkResponse(source);
        }

        @Override
        public SharePositionLinkResponse[] newArray(int size) {
            return new SharePositionLinkResponse[size];
        }
    };
}
