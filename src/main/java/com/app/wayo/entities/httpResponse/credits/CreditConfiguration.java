/*
 * Holds sixteen integer credit settings, read from JSON under fixed Gson keys and carried between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel read and write the
 * same sixteen ints in the same order, and that shared order is the only thing tying a written
 * parcel to the rebuilt object. The thirteen-argument constructor sets all but the last three
 * settings, which then stay zero unless their setters run. Getters and setters pass values
 * straight through.
 */
package com.app.wayo.entities.httpResponse.credits;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreditConfiguration implements Parcelable {

    /**
     * SerializedName maps each capitalised JSON key onto a camel-case field; under Gson's default
     * naming, without it Gson would look for wayoCredits1 instead of WayoCredits1 and leave the
     * field at zero.
     */
    @SerializedName("WayoCredits1")
    private int wayoCredits1;

    @SerializedName("WayoCredits2")
    private int wayoCredits2;

    @SerializedName("WayoCredits3")
    private int wayoCredits3;

    @SerializedName("WayoCredits4")
    private int wayoCredits4;

    @SerializedName("WayoCredits5")
    private int wayoCredits5;

    @SerializedName("WayoCredits6")
    private int wayoCredits6;

    @SerializedName("WayoCredits7")
    private int wayoCredits7;

    /**
     * The JSON key is PublicGroupCreate while the field is publicGroupsCreate, so the annotation,
     * not the field name, decides which key is read.
     */
    @SerializedName("PublicGroupCreate")
    private int publicGroupsCreate;

    @SerializedName("Follow")
    private int follow;

    @SerializedName("Register")
    private int register;

    @SerializedName("FirstDailyLogin")
    private int firstDailyLogin;

    @SerializedName("FreeHistoricalDataDays")
    private int freeHistoricalDataDays;

    @SerializedName("HistoricalData")
    private int historicalData;

    /**
     * The key spells Facebook with a lower-case b and the field with a capital B; only the
     * annotated key has to match the JSON.
     */
    @SerializedName("LinkFacebookAccount")
    private int linkFaceBookAccount;

    @SerializedName("PlaceCreate")
    private int placeCreate;

    /**
     * Telemetry is the last int written and the last read in the parcel, so any new field must
     * take the same position in both methods.
     */
    @SerializedName("Telemetry")
    private int telemetry;


    /**
     * Constructor
     */
    public CreditConfiguration() {
    }

    /**
     * Constructor
     * @param wayoCredits1 int
     * @param wayoCredits2 int
     * @param wayoCredits3 int
     * @param wayoCredits4 int
     * @param wayoCredits5 int
     * @param wayoCredits6 int
     * @param wayoCredits7 int
     * @param publicGroupsCreate int
     * @param follow int
     * @param register int
     * @param firstDailyLogin int
     * @param freeHistoricalDataDays int
     * @param historicalData int
     */
    public CreditConfiguration(int wayoCredits1, int wayoCredits2, int wayoCredits3,
                               int wayoCredits4, int wayoCredits5, int wayoCredits6,
                               int wayoCredits7, int publicGroupsCreate, int follow, int register,
                               int firstDailyLogin,  int freeHistoricalDataDays,
                               int historicalData) {
        // linkFaceBookAccount, placeCreate and telemetry are not parameters of this constructor,
        // so after it runs they hold Java's default of 0 until their setters are called.
        this.wayoCredits1 = wayoCredits1;
        this.wayoCredits2 = wayoCredits2;
        this.wayoCredits3 = wayoCredits3;
        this.wayoCredits4 = wayoCredits4;
        this.wayoCredits5 = wayoCredits5;
        this.wayoCredits6 = wayoCredits6;
        this.wayoCredits7 = wayoCredits7;
        this.publicGroupsCreate = publicGroupsCreate;
        this.follow = follow;
        this.register = register;
        this.firstDailyLogin = firstDailyLogin;
        this.freeHistoricalDataDays = freeHistoricalDataDays;
        this.historicalData = historicalData;
    }

    /**
     * Constructor
     * @param in Parcel
     */
    protected CreditConfiguration(Parcel in) {
        // Reads in exactly the order writeToParcel writes: sixteen ints, from wayoCredits1 first
        // to telemetry last. Parcel ints carry no names, so swapping two reads would silently
        // exchange their values rather than fail.
        wayoCredits1 = in.readInt();
        wayoCredits2 = in.readInt();
        wayoCredits3 = in.readInt();
        wayoCredits4 = in.readInt();
        wayoCredits5 = in.readInt();
        wayoCredits6 = in.readInt();
        wayoCredits7 = in.readInt();
        publicGroupsCreate = in.readInt();
        follow = in.readInt();
        register = in.readInt();
        firstDailyLogin = in.readInt();
        freeHistoricalDataDays = in.readInt();
        historicalData = in.readInt();
        // These three are read here even though the thirteen-argument constructor leaves them out,
        // so a parcel round trip keeps whatever values they held.
        linkFaceBookAccount = in.readInt();
        placeCreate = in.readInt();
        telemetry = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor. For example, the eighth int
        // written is publicGroupsCreate, and the eighth int read fills that same field. The flags
        // argument is not used, since every value is a primitive int.
        dest.writeInt(wayoCredits1);
        dest.writeInt(wayoCredits2);
        dest.writeInt(wayoCredits3);
        dest.writeInt(wayoCredits4);
        dest.writeInt(wayoCredits5);
        dest.writeInt(wayoCredits6);
        dest.writeInt(wayoCredits7);
        dest.writeInt(publicGroupsCreate);
        dest.writeInt(follow);
        dest.writeInt(register);
        dest.writeInt(firstDailyLogin);
        dest.writeInt(freeHistoricalDataDays);
        dest.writeInt(historicalData);
        dest.writeInt(linkFaceBookAccount);
        dest.writeInt(placeCreate);
        dest.writeInt(telemetry);
    }

    @Override
    public int describeContents() {
        // 0 reports no special contents such as file descriptors, which matches a parcel that
        // holds only ints.
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances. This one
     * delegates to the protected Parcel constructor above.
     */
    public static final Creator<CreditConfiguration> CREATOR = new Creator<CreditConfiguration>() {
        @Override
        public CreditConfiguration createFromParcel(Parcel in) {
            return new CreditConfiguration(in);
        }

        @Override
        public CreditConfiguration[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new CreditConfiguration[size];
        }
    };

    /**
     * Each accessor below reads or replaces a single field. None of them checks ranges, so zero or
     * negative values pass straight through.
     */
    public int getWayoCredits1() {
        return wayoCredits1;
    }

    public void setWayoCredits1(int wayoCredits1) {
        this.wayoCredits1 = wayoCredits1;
    }

    public int getWayoCredits2() {
        return wayoCredits2;
    }

    public void setWayoCredits2(int wayoCredits2) {
        this.wayoCredits2 = wayoCredits2;
    }

    public int getWayoCredits3() {
        return wayoCredits3;
    }

    public void setWayoCredits3(int wayoCredits3) {
        this.wayoCredits3 = wayoCredits3;
    }

    public int getWayoCredits4() {
        return wayoCredits4;
    }

    public void setWayoCredits4(int wayoCredits4) {
        this.wayoCredits4 = wayoCredits4;
    }

    public int getWayoCredits5() {
        return wayoCredits5;
    }

    public void setWayoCredits5(int wayoCredits5) {
        this.wayoCredits5 = wayoCredits5;
    }

    public int getWayoCredits6() {
        return wayoCredits6;
    }

    public void setWayoCredits6(int wayoCredits6) {
        this.wayoCredits6 = wayoCredits6;
    }

    public int getWayoCredits7() {
        return wayoCredits7;
    }

    public void setWayoCredits7(int wayoCredits7) {
        this.wayoCredits7 = wayoCredits7;
    }

    public int getPublicGroupsCreate() {
        return publicGroupsCreate;
    }

    public void setPublicGroupsCreate(int publicGroupsCreate) {
        this.publicGroupsCreate = publicGroupsCreate;
    }

    public int getFollow() {
        return follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getRegister() {
        return register;
    }

    public void setRegister(int register) {
        this.register = register;
    }

    public int getFirstDailyLogin() {
        return firstDailyLogin;
    }

    public void setFirstDailyLogin(int firstDailyLogin) {
        this.firstDailyLogin = firstDailyLogin;
    }

    public int getFreeHistoricalDataDays() {
        return freeHistoricalDataDays;
    }

    public void setFreeHistoricalDataDays(int freeHistoricalDataDays) {
        this.freeHistoricalDataDays = freeHistoricalDataDays;
    }

    public int getLinkFaceBookAccount() {
        return linkFaceBookAccount;
    }

    public void setLinkFaceBookAccount(int linkFaceBookAccount) {
        this.linkFaceBookAccount = linkFaceBookAccount;
    }

    public int getPlaceCreate() {
        return placeCreate;
    }

    public void setPlaceCreate(int placeCreate) {
        this.placeCreate = placeCreate;
    }

    public int getHistoricalData() {
        return historicalData;
    }

    public void setHistoricalData(int historicalData) {
        this.historicalData = historicalData;
    }

    public int getTelemetry() {
        return telemetry;
    }

    public void setTelemetry(int telemetry) {
        this.telemetry = telemetry;
    }
}
