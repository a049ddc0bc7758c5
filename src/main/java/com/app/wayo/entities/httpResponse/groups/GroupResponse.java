/*
 * Wraps the single group object that arrives under the JSON key "Group", so Gson can map a
 * response body onto GroupInfoData.
 */
package com.app.wayo.entities.httpResponse.groups;

import com.google.gson.annotations.SerializedName;

public class GroupResponse {

    @SerializedName("Group")
    GroupInfoData group;

    public GroupResponse() {
    }

    public GroupResponse(GroupInfoData group) {
        this.group = group;
    }

    public GroupInfoData getGroup() {
        return group;
    }

    public void setGroup(GroupInfoData group) {
        this.group = group;
    }
}
