/*
 * Handles Firebase data messages by reading an integer type from param1 and acting on it.
 * Depending on the type, it posts a local notification (plain or SOS), starts LocationService to
 * follow the device or to add or remove a geofence, or only forwards the payload. After the
 * type-specific work, the message fields are broadcast in-app as "FirebaseMsg" for every type
 * except 17 and 19. State set up in onCreate, namely the preferences helper and the wake-up
 * interval, is shared with the type-19 path. That path also stores its last wake-up time in
 * preferences to throttle wake locks.
 */
package com.app.wayo.services.firebase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.app.wayo.R;
import com.app.wayo.WayoApplication;
import com.app.wayo.entities.LocationServiceIntent;
import com.app.wayo.entities.Place;
import com.app.wayo.screens.splash.ActivitySplash;
import com.app.wayo.services.LocationService;
import com.app.wayo.utils.BadgeUtils;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.bugfender.sdk.Bugfender;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Push messages service to manage all the scenarios.
 */
public class WayoFirebaseMessagingService extends FirebaseMessagingService {

    // Params to receive in the notification payload.
    private static final String KEY_PARAM_1 = "param1";
    private static final String KEY_PARAM_2 = "param2";

    // LOGS
    private String TAG = "PUSH_MESSAGE";

    // LocalBroadcast for all message types except 17 and 19
    private LocalBroadcastManager broadcaster;

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Starts at 100 and increases after every SOS notification, so each SOS gets its own slot
     * instead of replacing the last. Being an instance field, it restarts at 100 whenever the
     * service is created again.
     */
    int sosNotificationId = 100;

    /**
     * Milliseconds: 900000 is 15 minutes. onCreate replaces it with the configured value.
     */
    private int INTERVAL_WAKE_UP = 900000;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        try {
            // The configured interval is in seconds, so 600 becomes 600000 ms. A zero value, or
            // any exception while reading the configuration, falls back to 15 minutes.
            INTERVAL_WAKE_UP = GlobalDataManager.getInstance(this).getGlobalData().getAppConfiguration().getWakeLockInterval() * 1000;
            // Set a default value.
            if (INTERVAL_WAKE_UP == 0) {
                INTERVAL_WAKE_UP = 15 * 60 * 1000;
            }
        } catch (Exception e) {
            // Set a default value.
            INTERVAL_WAKE_UP = 15 * 60 * 1000;
        }
    }

    /**
     * Action when receive a message.
     *
     * @param remoteMessage data push from Firebase
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Intent intent = new Intent("FirebaseMsg");

        Map<String, String> data = remoteMessage.getData();
        int type = -1;
        try {
            // A missing or non-numeric param1 throws NumberFormatException, leaving type at -1. No
            // branch matches -1, but the broadcast below still goes out with type -1.
            type = Integer.valueOf(data.get(KEY_PARAM_1));
        } catch (NumberFormatException n) {
        }

        try {
            // A missing or malformed badge is caught here and never stops message handling. A
            // count of zero or below leaves the badge untouched.
            int count = Integer.parseInt(data.get("badge"));
            if (count > 0) {
                BadgeUtils.setBadge(getApplicationContext(), count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before the branches so every broadcast carries the type. Types 8 and 10 later put
        // the same value again.
        intent.putExtra("type", type);
        if (type == 0) {
            // Type 0: Invitation to join group
            neutralNotification(
                    getString(R.string.notification_group_invide_title),
                    getString(R.string.notification_group_invide_description));
        } else if (type == 1) {
            // Broadcast only.
        } else if (type == 2) {
            // Broadcast only.
        } else if (type == 3) {
            // Broadcast only.

        } else if (type == 4) {
            // Broadcast only.

        } else if (type == 5) {
            // Broadcast only.
        } else if (type == 6) {
            // Type 6: Kicked out of the group
            String alert = data.get("alert");
            String groupId = data.get(KEY_PARAM_2);
            neutralNotification(getString(R.string.notification_group_kicked_out_title), alert);
            intent.putExtra("groupId", groupId);
        } else if (type == 7) {
            // Type 7: Group moderation
            String alert = data.get("alert");
            String groupId = data.get(KEY_PARAM_2);
            String userTokenId = data.get("param3");
            neutralNotification(getString(R.string.notification_moderate_group_title), alert);
            intent.putExtra("groupId", groupId);
        } else if (type == 8) {
            // Type 8: Someone activates a SOS in some group
            String message = data.get("alert");
            // SOS fields come in param2 to param5 and are forwarded under the same keys; param5 is
            // the SOS end date, which Home parses to count the chip down.
            String userId = data.get(KEY_PARAM_2);
            String avatarURL = data.get("param3");
            String groupId = data.get("param4");
            String endDate = data.get("param5");
            // Shows the SOS notification; the same fields are also forwarded in the broadcast
            // below.
            someoneSOS(message, userId, avatarURL, groupId, endDate);

            // Broadcast the SOS data to the app.
            intent.putExtra("type", 8);
            intent.putExtra(KEY_PARAM_2, userId);
            intent.putExtra("param3", avatarURL);
            intent.putExtra("param4", groupId);
            intent.putExtra("param5", endDate);

        } else if (type == 9) {
            Log.d("NOTIFICATION", "Type 9");
        } else if (type == 10) {
            intent.putExtra("type", 10);
            intent.putExtra(KEY_PARAM_2, data.get(KEY_PARAM_2));
        } else if (type == 12) {
            // Type 12: when entering the geofence
            String alertInMessage = data.get("alert");
            sendGeofenceNotification(alertInMessage);

            Log.d("GEOFENCE", "alertInMessage");

        } else if (type == 13) {
            // Type 13: when exiting the geofence
            Log.d("GEOFENCE", "alertExitMessage");

            String alertExitMessage = data.get("alert");
            sendGeofenceNotification(alertExitMessage);
        } else if (type == 14) {
            // Add or Update geofence type, id, latitude, longitude, radius
            Log.d("GEOFENCE", "Update places!!! Push received!");

            // These parses are outside any try block. A missing or malformed field throws out of
            // onMessageReceived, so neither the geofence change nor the broadcast happens.
            int insertOperation = Integer.parseInt(data.get(KEY_PARAM_2));
            String idPlace = data.get("param3");
            double latitude = Double.parseDouble(data.get("param4"));
            double longitude = Double.parseDouble(data.get("param5"));
            int radius = Integer.parseInt(data.get("param6"));

            Place place = new Place(idPlace, "", "", latitude, longitude, radius);
            // Only the value 1 adds or updates; any other value, including 0, removes the place.
            if (insertOperation == 1) {
                // Adds or update place.
                addOrUpdateGeofence(place);
            } else {
                removeGeofence(place);
            }

        } else if (type == 15) {
            String groupIdPush = data.get(KEY_PARAM_2);
            intent.putExtra("groupId", groupIdPush);
        } else if (type == 17) {
            String userId = data.get(KEY_PARAM_2);
            String alertNoRead = data.get("alert");
            // Reuses the group-invitation title with the alert text as body. This type is not
            // broadcast.
            neutralNotification(getString(R.string.notification_group_invide_title), alertNoRead);
        } else if (type == 19) {
            // Type 19 :   Ask for coordinates
            Bugfender.d("BUGFENDER", "Receive push");

            Log.d(TAG, "Receive push");

            try {
                // param2 is a number of seconds: 60 gives a 60000 ms wake lock and a 60000 ms
                // tracking time below.
                int lengthOfTracking = Integer.valueOf(data.get(KEY_PARAM_2));

                long now = System.currentTimeMillis();
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Check last WakeUp.
                    if (now - sharedPreferencesManager.readPreference("last_wake_up", 0L) > INTERVAL_WAKE_UP) {
                        sharedPreferencesManager.writeIntoPreferences("last_wake_up", now);
                        // Wake Lock.
                        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                        boolean needsWakeLock;
                        // Chooses the strongest available signal that the device is asleep: Doze
                        // idle mode on Marshmallow and later, non-interactive on API 20 and later,
                        // and screen off before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            needsWakeLock = pm.isDeviceIdleMode();
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            needsWakeLock = !pm.isInteractive();
                        } else {
                            needsWakeLock = !pm.isScreenOn();
                        }
                        if (needsWakeLock) {
                            Bugfender.d("BUGFENDER", TAG + ": The screen is off, we wakelock");
                            Log.d(TAG, "Location Service, The screen is off, we wakelock");
                            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LocationService");

                            // The timed acquire releases the partial wake lock by itself after the
                            // given milliseconds, since no reference is kept to release it. The
                            // product is an int, so it stays correct only up to 2147483 seconds.
                            wakeLock.acquire(lengthOfTracking * 1000);
                        } else {
                            Bugfender.d("BUGFENDER", TAG + ": The screen is on");
                            Log.d(TAG, "Location Service, The screen is on");
                        }
                    }
                    // Start the location service with timeout.
                    Intent intentService = new Intent(this, LocationService.class);
                    intentService.putExtra(LocationServiceIntent.PARAM_TYPE, LocationServiceIntent.Type.FOLLOW);
                    // PARAM_TIME is passed in milliseconds.
                    intentService.putExtra(LocationServiceIntent.PARAM_TIME, lengthOfTracking * 1000);
                    // Runs whenever a location provider is enabled, even if the wake-up check
                    // above was throttled.
                    startService(intentService);
                } else {
                    Bugfender.w("BUGFENDER", TAG + ": The geolocation is disabled");
                    Log.w(TAG, "The geolocation is disabled");
                }
            } catch (Exception e) {
                // Any failure on this path, such as a bad param2, is only printed. Type 19 is
                // never broadcast anyway.
                e.printStackTrace();
            }
        }

        // Types 17 and 19 only act locally; every other type, including unknown ones, reaches the
        // in-app listeners.
        if (type != 17 && type != 19) {
            // Send broadcast to update the app.
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * @param message     Message
     * @param userId      User id
     * @param avatarURL   User avatar
     * @param groupId     Group id
     * @param nextSosTime Next sos time
     */
    private void someoneSOS(String message, String userId, String avatarURL, String groupId, String nextSosTime) {
        // Display
        String title = getString(R.string.notifications_sos_title);
        sosNotification(title, message, userId, groupId);
    }

    /*
    * Create a notification
    */
    private void sosNotification(String title, String message, String userId, String groupId) {
        // Set a different default if the activity is running
        Intent intent;
        // While an activity is visible, an empty intent is wrapped instead of relaunching through
        // the splash screen.
        if (WayoApplication.getInstance().isActivityVisible()) {
            intent = new Intent();
        } else {
            intent = new Intent(this, ActivitySplash.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.action_bar_sos)
                .setContentTitle(title)
                .setContentText(message)
                // Every default but the sound, which would override the emergency sound set below.
                .setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#FF0000"))
                .setContentIntent(pendingIntent);

        Notification notification = noBuilder.build();
        // Assigning flags replaces those the builder set. FLAG_INSISTENT repeats the sound until
        // the notification is handled, and FLAG_AUTO_CANCEL is set again here so a tap still
        // dismisses it.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.RED;
        // Blinks the red LED 500 ms on and 500 ms off.
        notification.ledOnMS = 500;
        notification.ledOffMS = 500;
        // Builds an android.resource URI from the package name and the raw resource id for the
        // alert sound.
        notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.emergengy_alert);
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posted under the current counter value, so it sits beside earlier SOS notifications
        // instead of replacing them.
        notificationManager.notify(sosNotificationId, notification);

        sosNotificationId++;
    }

    private void neutralNotification(String title, String message) {
        // Set a different default if the activity is running
        Intent intent;
        if (WayoApplication.getInstance().isActivityVisible()) {
            intent = new Intent();
        } else {
            intent = new Intent(this, ActivitySplash.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.wayo_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#503795"))
                .setContentIntent(pendingIntent);

        Notification notification = noBuilder.build();
        // Replaces the builder's flags, keeping only auto-cancel.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every plain notification uses id 0, so a new one replaces the one still showing:
        // invites, kick-outs, moderation and geofence alerts all share this slot.
        notificationManager.notify(0, notification);
    }

    /**
     * Check if the location service is active.
     *
     * @return If is active or not the Location Service.
     */
    private boolean isServiceActive() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for LocationService by class name and reports true on the
        // first match, false otherwise.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(LocationService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private void sendGeofenceNotification(String alertInMessage) {
        // Entering (12) and exiting (13) a geofence share this title and differ only in the pushed
        // alert text.
        String title = getString(R.string.place_alert);
        neutralNotification(title, alertInMessage);
    }

    private void addOrUpdateGeofence(Place place) {
        Intent intentService = new Intent(this, LocationService.class);
        // LocationService reads "what" to choose the operation and "place" for the geofence data.
        intentService.putExtra("what", LocationService.MESSAGE_ADD_GEOFENCE);
        intentService.putExtra("place", place);
        startService(intentService);
    }

    private void removeGeofence(Place place) {
        Intent intentService = new Intent(this, LocationService.class);
        // Same hand-off as addOrUpdateGeofence with the remove code.
        intentService.putExtra("what", LocationService.MESSAGE_REMOVE_GEOFENCE);
        intentService.putExtra("place", place);
        startService(intentService);
    }
}
