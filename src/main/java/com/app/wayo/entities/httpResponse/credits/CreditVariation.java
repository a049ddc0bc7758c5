/*
 * Holds two ints, a credit change and a total, read from JSON under the keys CreditVariation and
 * TotalCredits, and carries them between Android components as a Parcelable.
 */
package com.app.wayo.entities.httpResponse.credits;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreditVariation implements Parcelable {

    /**
     * Stored as an int, so a change can be negative as well as positive.
     */
    @SerializedName("CreditVariation")
    private int creditVariation;

    @SerializedName("TotalCredits")
    private int totalCredits;


    /**
     * Constructor
     */
    public CreditVariation() {
    }

    /**
     * Constructor
     * @param creditVariation int
     * @param totalCredits int
     */
    public CreditVariation(int creditVariation, int totalCredits) {
        this.creditVariation = creditVariation;
        this.totalCredits = totalCredits;
    }

    public int getCreditVariation() {
        return creditVariation;
    }

    public void setCreditVariation(int creditVariation) {
        this.creditVariation = creditVariation;
    }

    public int getTotalCredits() {
        return totalCredits;
    }

    public void setTotalCredits(int totalCredits) {
        this.totalCredits = totalCredits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes creditVariation first and totalCredits second; the Parcel constructor below must
        // read them in that same order, or the two values swap.
        dest.writeInt(creditVariation);
        dest.writeInt(totalCredits);
    }

    /**
     * The creator can call the Parcel constructor declared after it, because Java resolves members
     * across the whole class body.
     */
    public static final Creator<CreditVariation> CREATOR = new Creator<CreditVariation>() {
        @Override
        public CreditVariation createFromParcel(Parcel source) {
            return new CreditVariation(source);
        }

        @Override
        public CreditVariation[] newArray(int size) {
            return new CreditVariation[size];
        }
    };

    protected CreditVariation(Parcel in) {
        creditVariation = in.readInt();
        totalCredits = in.readInt();
    }
}
