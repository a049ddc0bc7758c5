/*
 * Sends one request on a background thread to set a group's visibility for a token, then reports
 * back on the main thread. doInBackground records in the success field whether the server answered
 * 200. onPostExecute reads that field to choose between the two listener methods, so the listener
 * learns only success or failure, not the status code.
 */
package com.app.wayo.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.app.wayo.entities.httpRequest.groups.SetVisibleGroupRequest;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.bugfender.sdk.Bugfender;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ChangeVisibilityTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "ChangeVisibilityTask";
    private String token;
    private String groupId;
    private boolean visible;
    /**
     * Stays false unless the response code is exactly 200; a 401, any other code, a null response
     * or an IOException all leave it false.
     */
    private boolean success = false;

    private ChangeVisibilityListener callback;

    public ChangeVisibilityTask(String token, String groupId, boolean visible, ChangeVisibilityListener callback) {
        this.token = token;
        this.groupId = groupId;
        this.visible = visible;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {

        ServicesFactory servicesFactory = ServicesFactory.getInstance();
        GroupsService transport = servicesFactory.getGroupsService();
        Call<Void> call = transport.setVisible(new SetVisibleGroupRequest(token, groupId, visible));
        try {
            Response<Void> response = call.execute();
            if (response != null) {
                if (response.code() == 200) {
                    success = true;
                } else if (response.code() == 401) {
                    Bugfender.e("BUGFENDER", "ChangeVisibilityTask: Error login " + response.code());
                    Log.e(TAG, "Error login " + response.code());
                }
            } else {
                Bugfender.e("BUGFENDER", "ChangeVisibilityTask: response = null");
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
            if (success) {
                // Passes back the visibility that was requested, not a value read from the
                // response, since the call has no body.
                callback.onVisibilityChanged(visible);
            } else {
                callback.onError();
            }
        }
    }

    public interface ChangeVisibilityListener {
        void onVisibilityChanged(boolean visibility);

        void onError();
    }
}
