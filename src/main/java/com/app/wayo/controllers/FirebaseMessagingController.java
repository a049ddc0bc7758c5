/*
 * Turns local broadcasts with the action "FirebaseMsg" into calls on a FirebaseMessagingListener.
 * startService registers one receiver with LocalBroadcastManager and stopService removes it. While
 * registered, the integer "type" extra of each broadcast picks which listener methods run. Some
 * types also pass on string extras such as "groupId" or "param2" to "param5". Broadcasts of types
 * with no branch are dropped, and so is every broadcast while the listener is null.
 */
package com.app.wayo.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class FirebaseMessagingController {

    private final String TAG = "FirebaseMessagingCntl";
    private Context context;
    private FirebaseMessagingListener callback;

    public interface FirebaseMessagingListener {
        void onKickedGroup(String groupId);
        void onDemandEnterGroup(String groupId);

        void updateNotificationNumber();

        void userActiveSos(boolean isActive, boolean imCaller);
        void showSosTimerAvatar(String userId, String avatarUrl, String groupId, String endDate);
        void removeSosTimerAvatar(String userTargetId);

        void reloadGroups(String groupId);
    }

    public FirebaseMessagingController(Context context, FirebaseMessagingListener callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Registers the receiver once, however often Home starts it; stopService removes it.
     */
    public void startService() {
        // Register BroadcastReceiver for Firebase messages
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("FirebaseMsg"));
    }

    public void stopService() {
        // Unregister BroadcastReceiver
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) {
                // Bundle.getInt returns 0 when the key is absent, so a broadcast without a "type"
                // extra is handled like type 0 and only refreshes the notification count.
                int type = intent.getExtras().getInt("type");

                if (type == 0) {

                    callback.updateNotificationNumber();

                } else if (type == 6) {

                    // No group id is read from the broadcast for this type; the listener gets an
                    // empty string.
                    callback.onKickedGroup("");
                    callback.updateNotificationNumber();
                } else if (type == 7) {

                    callback.onDemandEnterGroup(intent.getExtras().getString("groupId"));
                    callback.updateNotificationNumber();
                } else if (type == 8) {   // SHOW TIMER
                    Bundle bundle = intent.getExtras();

                    // param2 to param5 are passed in order as user id, avatar URL, group id and
                    // SOS end date.
                    callback.showSosTimerAvatar(bundle.getString("param2"), bundle.getString("param3"), bundle.getString("param4"), bundle.getString("param5"));
                    // After the avatar is shown, SOS is set active with imCaller false. Type 9
                    // clears it the same way. Type 10 first removes the avatar for the user id in
                    // "param2" and then clears it with imCaller true.
                    callback.userActiveSos(true, false);

                } else if (type == 9) {
                    callback.userActiveSos(false, false);
                } else if (type == 10) {  // TIMER STOPPED
                    Bundle bundle = intent.getExtras();

                    callback.removeSosTimerAvatar(bundle.getString("param2"));
                    callback.userActiveSos(false, true);
                } else if (type == 15) {  // RELOAD GROUPS
                    // Unlike the SOS types, this reads "groupId" directly and does not refresh the
                    // notification count.
                    callback.reloadGroups(intent.getExtras().getString("groupId"));
                }
            }
        }
    };
}
