/*
 * Gson maps the "Groups" array onto GroupInfoData objects; if the key is absent, getGroups returns
 * null.
 */
package com.app.wayo.entities.httpResponse.groups;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's groups.
 */
public class GroupsAllResponse {

    @SerializedName("Groups")
    private List<GroupInfoData> groups;

    public GroupsAllResponse() {
    }

    public List<GroupInfoData> getGroups() {
        return groups;
    }
}
