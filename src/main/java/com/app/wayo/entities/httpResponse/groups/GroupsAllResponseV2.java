package com.app.wayo.entities.httpResponse.groups;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's groups, with the selected one apart, under the same keys as the login answer.
 */
public class GroupsAllResponseV2 {

    @SerializedName("SelectedGroup")
    private GroupInfoData selectedGroup;
    @SerializedName("Groups")
    private List<GroupInfoData> groups;

    public GroupsAllResponseV2() {
    }

    public GroupInfoData getSelectedGroup() {
        return selectedGroup;
    }

    public List<GroupInfoData> getGroups() {
        return groups;
    }
}
