/*
 * Reloads the user's group list, together with a selected group, on a background thread and
 * delivers both to a listener on the main thread. doInBackground picks one of two endpoints
 * depending on newGroupId and stores the selected group and the list from a 200 response in
 * fields. onPostExecute passes both fields on as they are.
 */
package com.app.wayo.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.groups.GroupsAllResponseV2;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.StringUtils;
import com.bugfender.sdk.Bugfender;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ReloadGroupsTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "ReloadGroupsTask";
    private String token;
    private String newGroupId;
    private GroupInfoData selectedGroupResponse;
    /**
     * Both result fields stay null unless the call returns 200, and the listener then receives
     * null for both.
     */
    private List<GroupInfoData> groupsListResponse;

    private ReloadGroupsListener callback;

    public ReloadGroupsTask(String token, String newGroupId, ReloadGroupsListener callback) {
        this.token = token;
        this.newGroupId = newGroupId;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Call<GroupsAllResponseV2> call;
        ServicesFactory servicesFactory = ServicesFactory.getInstance();
        GroupsService transport = servicesFactory.getGroupsService();
        // A null or empty newGroupId selects the request that sends no group id; any other value
        // is sent with the token to getAllV2.
        if (StringUtils.isEmptyOrNull(newGroupId)) {
            call = transport.getAllV2WithoutGroup(token);
        } else {
            call = transport.getAllV2(token, newGroupId);
        }
        try {
            Response<GroupsAllResponseV2> response = call.execute();
            if (response != null) {
                if (response.code() == 200) {
                    selectedGroupResponse = response.body().getSelectedGroup();
                    groupsListResponse = response.body().getGroups();
                } else if (response.code() == 401) {
                    Bugfender.e("BUGFENDER", "ReloadGroupsTask: Error login " + response.code());
                    Log.e(TAG, "Error login " + response.code());
                }
            } else {
                Bugfender.e("BUGFENDER", "ReloadGroupsTask: response = null");
                Log.e(TAG, "Error login: response = null");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            // Called after failures too, so the listener can tell them apart only by the null
            // arguments.
            callback.onGroupsRetrieved(selectedGroupResponse, groupsListResponse);
        }
    }

    public interface ReloadGroupsListener {
        void onGroupsRetrieved(GroupInfoData selectedGroup, List<GroupInfoData> groups);
    }
}
