/*
 * Describes the backend group endpoints as Retrofit calls. Reads take the auth token and
 * identifiers as query parameters, while changes post a request object as the JSON body.
 * ServicesFactory builds the implementation on the main API host, so each path here is relative to
 * its "api/" base. A method only prepares a Call, and nothing is sent until the caller executes or
 * enqueues it. Endpoints typed Call<Void> have no parsed body, so success shows only in the HTTP
 * status.
 */
package com.app.wayo.services.http;

import com.app.wayo.entities.httpRequest.groups.AcceptRejectUserRequest;
import com.app.wayo.entities.httpRequest.groups.CreateGroupRequest;
import com.app.wayo.entities.httpRequest.groups.DeleteLeaveGroupRequest;
import com.app.wayo.entities.httpRequest.groups.GroupKickOutRequest;
import com.app.wayo.entities.httpRequest.groups.JoinRejectGroupRequest;
import com.app.wayo.entities.httpRequest.groups.SetVisibleGroupRequest;
import com.app.wayo.entities.httpRequest.groups.UpdateGroupRequest;
import com.app.wayo.entities.httpRequest.users.GetUsersDataRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.groups.GroupResponse;
import com.app.wayo.entities.httpResponse.groups.GroupsAllResponse;
import com.app.wayo.entities.httpResponse.groups.GroupsAllResponseV2;
import com.app.wayo.entities.httpResponse.groups.SearchGroupResponse;
import com.app.wayo.entities.httpResponse.positions.LastPosition;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GroupsService {
    @GET("Group/Get")
    Call<GroupResponse> get(@Query("AuthToken") String authToken, @Query("GroupId") String groupId);

    @GET("Group/GetAll")
    Call<GroupsAllResponse> getAll(@Query("AuthToken") String token);

    @GET("Group/GetAllV2")
    Call<GroupsAllResponseV2> getAllV2(@Query("AuthToken") String token, @Query("SelectedGroupId") String selectedGroupId);

    /**
     * Uses the same path as getAllV2 but sends no SelectedGroupId parameter at all.
     */
    @GET("Group/GetAllV2")
    Call<GroupsAllResponseV2> getAllV2WithoutGroup(@Query("AuthToken") String token);

    @POST("Group/Create")
    Call<GroupResponse> create(@Body CreateGroupRequest createGroupRequest);

    /**
     * Latitude and Longitude go out as the decimal text of each double, so 40.4 is sent as "40.4".
     * Page and SearchText are sent as given.
     */
    @GET("Group/SearchPublicGroups")
    Call<SearchGroupResponse> searchGroups(
            @Query("AuthToken") String token,
            @Query("Latitude") double latitud,
            @Query("Longitude") double longitud,
            @Query("Page") int page,
            @Query("SearchText") String searchText);

    @POST("Group/Update")
    Call<GroupInfoData> updateGroup(@Body UpdateGroupRequest updateGroupRequest);

    /**
     * Only data comes back, yet this is a POST so the request object can travel in the body. The
     * reply is a JSON array parsed into LastPosition items.
     */
    @POST("Group/GetUsersData")
    Call<List<LastPosition>> getUsersData(@Body GetUsersDataRequest getUserDataRequest);

    @POST("Group/RejectUser")
    Call<Void> rejectUser(@Body AcceptRejectUserRequest rejectUserRequest);

    @POST("Group/AcceptUser")
    Call<Void> acceptUser(@Body AcceptRejectUserRequest acceptUserRequest);

    @POST("Group/DeleteUserFromGroup")
    Call<Void> kickOut(@Body GroupKickOutRequest groupKickOutRequest);

    /**
     * Joining and rejecting share the JoinRejectGroupRequest body, and leaving and deleting share
     * DeleteLeaveGroupRequest.
     */
    @POST("Group/Join")
    Call<Void> joinGroup(@Body JoinRejectGroupRequest joinGroupRequest);

    @POST("Group/RejectJoin")
    Call<Void> rejectGroup(@Body JoinRejectGroupRequest rejectGroupRequest);

    @POST("Group/Leave")
    Call<Void> leaveGroup(@Body DeleteLeaveGroupRequest leaveGroupRequest);

    @POST("Group/SetVisible")
    Call<Void> setVisible(@Body SetVisibleGroupRequest setVisibleGroupRequest);

    @POST("Group/Delete")
    Call<Void> deleteGroup(@Body DeleteLeaveGroupRequest deleteLeaveGroupRequest);
}
