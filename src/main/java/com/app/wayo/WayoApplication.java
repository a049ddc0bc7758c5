package com.app.wayo;

import android.app.Application;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.app.wayo.services.DeviceIdleReceiver;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.bugfender.sdk.Bugfender;

import io.realm.Realm;

/**
 * Application singleton. Starts Realm and Bugfender, registers the doze receiver, applies the saved
 * language and tracks whether one of the app's BaseActivity screens is in front.
 */
public class WayoApplication extends Application {

    /**
     * The project holds no Bugfender key; with an empty key init only logs a warning.
     */
    private static final String BUGFENDER_APP_KEY = "";

    private static WayoApplication instance;
    private static boolean activityVisible;

    public static WayoApplication getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Realm.init(this);
        Bugfender.init(this, BUGFENDER_APP_KEY, false);
        // The system sends the doze change only to receivers registered at run time.
        registerReceiver(new DeviceIdleReceiver(), new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));

        // The language chosen in the locale settings is stored by Utils.changeLocale.
        String locale = new SharedPreferencesManager(this).readPreference("shared_preferences_locale", "");
        if (!StringUtils.isEmptyOrNull(locale)) {
            Utils.setLanguage(this, locale);
        }
    }
}
