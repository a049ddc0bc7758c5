/*
 * Fetches one group's details on a background thread and hands them to a listener on the main
 * thread. doInBackground stores the group from a 200 response in groupResponse, and onPostExecute
 * passes that field on unchanged, so every failure path reaches the listener as null.
 */
package com.app.wayo.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.groups.GroupResponse;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.StringUtils;
import com.bugfender.sdk.Bugfender;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GetGroupInfoTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "GetGroupInfoTask";
    private String token;
    private String groupId;
    /**
     * Null until a 200 response is parsed; a skipped request, a 401 or other code, a null response
     * or an IOException leave it null.
     */
    private GroupInfoData groupResponse;

    private GetGroupInfoListener callback;

    public GetGroupInfoTask(String token, String groupId, GetGroupInfoListener callback) {

        this.token = token;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // With a null or empty token or group id no request is made, and the listener is still
        // called, with null.
        if (!StringUtils.isEmptyOrNull(token) && !StringUtils.isEmptyOrNull(groupId)) {

            GroupsService transport = ServicesFactory.getInstance()
                    .getGroupsService();
            Call<GroupResponse> call = transport.get(token, groupId);
            try {
                Response<GroupResponse> response = call.execute();
                if (response != null) {
                    if (response.code() == 200) {
                        groupResponse = response.body().getGroup();
                    } else if (response.code() == 401) {
                        Bugfender.e("BUGFENDER", "GetGroupInfoTask: Error login " + response.code());
                        Log.e(TAG, "Error login " + response.code());
                    }
                } else {
                    Bugfender.e("BUGFENDER", "GetGroupInfoTask: response = null");
                    Log.e(TAG, "Error login: response = null");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            // Called even when the fetch failed, so listeners must treat a null argument as no
            // data.
            callback.onGroupInfoRetrieved(groupResponse);
        }
    }

    public interface GetGroupInfoListener {
        void onGroupInfoRetrieved(GroupInfoData groupResponse);
    }
}
