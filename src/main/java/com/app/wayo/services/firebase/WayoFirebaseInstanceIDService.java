/*
 * Registers this device for push delivery whenever Firebase issues a new instance token. The
 * refreshed push token is sent to the backend together with the signed-in user's session token,
 * read from shared preferences, as an "android" registration. The request runs asynchronously and
 * its outcome is only logged. The refreshed token is then stored locally either way, so a later
 * sign-in can pick it up.
 */
package com.app.wayo.services.firebase;

import android.util.Log;

import com.app.wayo.entities.httpRequest.push.RegisterPushRequest;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.bugfender.sdk.Bugfender;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service to manage android push's tokens.
 */

public class WayoFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FIREBASE_ID_SERVICE";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Save the token in shared preferences.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");
        // With no user signed in the stored token is empty; the sign-in registers the saved push
        // token instead.
        if (!StringUtils.isEmptyOrNull(token)) {
            // Call to register the tokens.
            callAddPushToken(refreshedToken, token);
        }
        // Runs after the registration call and whether or not a user was signed in, so it
        // overwrites any earlier push token.
        sharedPreferencesManager.writeIntoPreferences("shared_preferences_user_push_token", refreshedToken);
    }

    private void callAddPushToken(String pushToken, String userToken) {
        UsersService usersService = ServicesFactory.getInstance().getUsersService();
        Call<Void> callAddPushToken = usersService.registerPush(new RegisterPushRequest(userToken, pushToken, "android"));
        // enqueue returns at once and the request runs off the calling thread. onResponse fires
        // for any HTTP reply, including error statuses, so "Success" only means the server
        // answered.
        callAddPushToken.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Bugfender.d("BUGFENDER", "Success callAddPushToken");
                Log.d(TAG, "Success callAddPushToken");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Bugfender.e("BUGFENDER", "Failure callAddPushToken");
                Log.e(TAG, "Failure callAddPushToken");
            }
        });
    }
}
