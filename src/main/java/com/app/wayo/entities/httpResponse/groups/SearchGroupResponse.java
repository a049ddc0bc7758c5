package com.app.wayo.entities.httpResponse.groups;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Public groups found by a search: recommended ones and those near the given position.
 */
public class SearchGroupResponse {

    @SerializedName("Recommended")
    private List<GroupInfoData> recommended;
    @SerializedName("Nearest")
    private List<GroupInfoData> nearest;

    public SearchGroupResponse() {
    }

    public List<GroupInfoData> getRecommended() {
        return recommended;
    }

    public List<GroupInfoData> getNearest() {
        return nearest;
    }
}
