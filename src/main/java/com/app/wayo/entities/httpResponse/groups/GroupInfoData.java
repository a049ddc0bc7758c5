/*
 * Gson fills the annotated fields from a group JSON object, while the three transient flags stay
 * false until list code sets them. updatePlace and removePlace edit the cached place list in
 * place, matching entries by place id. writeToParcel and the Parcel constructor move the ten
 * serialized fields in one fixed order so a group can travel between Android components; the
 * transient flags are dropped on that trip.
 */
package com.app.wayo.entities.httpResponse.groups;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A group with its members and places. header, loader and empty mark the client-side rows of the
 * group search list and are neither part of the JSON nor parcelled.
 */
public class GroupInfoData implements Parcelable {

    @SerializedName("GroupId")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("CreatorName")
    private String creatorName;
    @SerializedName("Members")
    private int members;
    @SerializedName("Users")
    private ArrayList<UserData> users;
    @SerializedName("Places")
    private ArrayList<Place> places;
    @SerializedName("Mine")
    private boolean mine;
    @SerializedName("PublicGroup")
    private boolean publicGroup;
    @SerializedName("Moderation")
    private boolean moderation;

    /**
     * Transient, so Gson neither reads nor writes these, and they are not parcelled either; a copy
     * rebuilt from a Parcel always has all three false.
     */
    private transient boolean header;
    private transient boolean loader;
    private transient boolean empty;

    public GroupInfoData() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getMembers() {
        return members;
    }

    public ArrayList<UserData> getUsers() {
        return users;
    }

    public ArrayList<Place> getPlaces() {
        return places;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isPublicGroup() {
        return publicGroup;
    }

    public boolean isModeration() {
        return moderation;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isLoader() {
        return loader;
    }

    public void setLoader(boolean loader) {
        this.loader = loader;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /**
     * Replaces the cached place with the same id. The creator is kept when the new copy has none.
     */
    public void updatePlace(Place place) {
        // A null list, as when the JSON had no Places key, leaves nothing to replace.
        if (places == null) {
            return;
        }
        // Linear scan that stops at the first match; if ids repeat, only the earliest entry is
        // replaced, and a place with no match is not added.
        for (int i = 0; i < places.size(); i++) {
            Place old = places.get(i);
            // A cached place with a null id never matches, and a null-id argument never matches a
            // non-null id, since equals(null) is false.
            if (old.getId() != null && old.getId().equals(place.getId())) {
                // The caller's object is changed here: if the old entry had user id "u1" and the
                // new one has null, the stored and the caller's copy both end with "u1".
                if (place.getUserId() == null) {
                    place.setUserId(old.getUserId());
                }
                // The caller's object itself is stored, so later edits to it show in this group.
                places.set(i, place);
                return;
            }
        }
    }

    /**
     * Removes the first cached place whose id equals the given one; does nothing when the list is
     * null or no id matches.
     */
    public void removePlace(Place place) {
        if (places == null) {
            return;
        }
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getId() != null && places.get(i).getId().equals(place.getId())) {
                // Returning right after the removal keeps the loop from going on with indexes that
                // shifted down by one.
                places.remove(i);
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor field for field; a new
        // field has to go in at the same place in both.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.creatorName);
        dest.writeInt(this.members);
        // writeTypedList writes the list size, or -1 for a null list, so createTypedArrayList
        // below rebuilds a null list as null.
        dest.writeTypedList(this.users);
        dest.writeTypedList(this.places);
        // Each boolean goes as one byte, 1 for true and 0 for false.
        dest.writeByte(this.mine ? (byte) 1 : (byte) 0);
        dest.writeByte(this.publicGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.moderation ? (byte) 1 : (byte) 0);
    }

    protected GroupInfoData(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.creatorName = in.readString();
        this.members = in.readInt();
        // Reading these lists needs UserData and Place to be Parcelable with their own CREATOR
        // fields.
        this.users = in.createTypedArrayList(UserData.CREATOR);
        this.places = in.createTypedArrayList(Place.CREATOR);
        // Any nonzero byte reads as true, matching the 1 or 0 written above.
        this.mine = in.readByte() != 0;
        this.publicGroup = in.readByte() != 0;
        this.moderation = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<GroupInfoData> CREATOR = new Parcelable.Creator<GroupInfoData>() {
        @Override
        public GroupInfoData createFromParcel(Parcel source) {
            return new GroupInfoData(source);
        }

        @Override
        public GroupInfoData[] newArray(int size) {
            // Backs arrays of this type; every slot starts null.
            return new GroupInfoData[size];
        }
    };
}
