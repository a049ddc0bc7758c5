/*
 * Holds seven on/off feature flags parsed from upper-case JSON keys such as "CHAT" and "SOS", and
 * carries them between components as a Parcelable. Each flag is a plain boolean, so a key missing
 * from the JSON reads as false rather than as unknown. writeToParcel stores one byte per flag, and
 * the protected Parcel constructor reads seven bytes back in the same sequence. The Parcel holds
 * no names, so that sequence is the only thing linking a byte to its flag.
 */
package com.app.wayo.entities.httpResponse.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PremiumFunctionalities implements Parcelable {

    @SerializedName("CHAT")
    @Expose
    private boolean cHAT;
    @SerializedName("SOS")
    @Expose
    private boolean sOS;
    @SerializedName("HISTORICAL")
    @Expose
    private boolean hISTORICAL;
    @SerializedName("CRASHDETECTION")
    @Expose
    private boolean cRASHDETECTION;
    @SerializedName("PUBLICGROUPS")
    @Expose
    private boolean pUBLICGROUPS;
    @SerializedName("PLACES")
    @Expose
    private boolean pLACES;
    @SerializedName("SHAREDLINKPOSITION")
    @Expose
    private boolean sHAREDLINKPOSITION;

    public boolean isCHAT() {
        return cHAT;
    }

    public void setCHAT(boolean cHAT) {
        this.cHAT = cHAT;
    }

    public boolean isSOS() {
        return sOS;
    }

    public void setSOS(boolean sOS) {
        this.sOS = sOS;
    }

    public boolean isHISTORICAL() {
        return hISTORICAL;
    }

    public void setHISTORICAL(boolean hISTORICAL) {
        this.hISTORICAL = hISTORICAL;
    }

    public boolean isCRASHDETECTION() {
        return cRASHDETECTION;
    }

    public void setCRASHDETECTION(boolean cRASHDETECTION) {
        this.cRASHDETECTION = cRASHDETECTION;
    }

    public boolean isPUBLICGROUPS() {
        return pUBLICGROUPS;
    }

    public void setPUBLICGROUPS(boolean pUBLICGROUPS) {
        this.pUBLICGROUPS = pUBLICGROUPS;
    }

    public boolean isPLACES() {
        return pLACES;
    }

    public void setPLACES(boolean pLACES) {
        this.pLACES = pLACES;
    }

    public boolean isSHAREDLINKPOSITION() {
        return sHAREDLINKPOSITION;
    }

    public void setSHAREDLINKPOSITION(boolean sHAREDLINKPOSITION) {
        this.sHAREDLINKPOSITION = sHAREDLINKPOSITION;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, CHAT true with every other flag false produces the bytes 1,0,0,0,0,0,0,
        // with CHAT first and SHAREDLINKPOSITION last.
        dest.writeByte(this.cHAT ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sOS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hISTORICAL ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cRASHDETECTION ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pUBLICGROUPS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pLACES ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sHAREDLINKPOSITION ? (byte) 1 : (byte) 0);
    }

    public PremiumFunctionalities() {
    }

    /**
     * Any nonzero byte reads as true, so only 0 means off.
     */
    protected PremiumFunctionalities(Parcel in) {
        this.cHAT = in.readByte() != 0;
        this.sOS = in.readByte() != 0;
        this.hISTORICAL = in.readByte() != 0;
        this.cRASHDETECTION = in.readByte() != 0;
        this.pUBLICGROUPS = in.readByte() != 0;
        this.pLACES = in.readByte() != 0;
        this.sHAREDLINKPOSITION = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PremiumFunctionalities> CREATOR = new Parcelable
            .Creator<PremiumFunctionalities>() {
        @Override
        public PremiumFunctionalities createFromParcel(Parcel source) {
            return new PremiumFunctionalities(source);
        }

        @Override
        public PremiumFunctionalities[] newArray(int size) {
            return new PremiumFunctionalities[size];
        }
    };
}
