package com.app.wayo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wayo.screens.splash.ActivitySplash;
import com.app.wayo.services.LocationService;
import com.app.wayo.services.firebase.WayoFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Runs the app under Robolectric against the replacement server, started once on a free port of
 * 127.0.0.1 and pointed at by the wayo.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    private static int nextPhone = 600100000;
    private static LocationService locationService;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("wayo.server", server.getUrl());
        }
    }

    @Before
    public void resetProcessState() throws Exception {
        // A new process starts with no singletons: Robolectric keeps the app's statics between tests.
        for (String name : new String[]{"com.app.wayo.utils.GlobalDataManager", "com.app.wayo.asynctasks.TaskManager",
                "com.app.wayo.components.map.MarkersProtection"}) {
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server.setVersionStatus(0);
        locationService = null;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String newPhone() {
        return String.valueOf(nextPhone++);
    }

    /** Leaves the state a finished registration leaves: the phone signed in and stored. */
    protected static void signedIn(int countryCode, String phone) {
        app().getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE).edit()
                .putString("phone_number", "+" + countryCode + phone).commit();
        app().getSharedPreferences("wayogps.data", Context.MODE_PRIVATE).edit()
                .putString("shared_preferences_country_code", String.valueOf(countryCode))
                .putString("shared_preferences_phone", phone).commit();
    }

    /** Gives the device a GPS fix, as the location hardware would. */
    protected static void gpsFix(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class and brings it up with its intent. */
    protected static <T extends Activity> T follow(Class<T> type) {
        return followController(type).get();
    }

    /** As follow, keeping the activity's controller to move it to the background and back. */
    protected static <T extends Activity> ActivityController<T> followController(Class<T> type) {
        final Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** The app's location service as the system runs it: created once, bound and started through the same instance. */
    protected static LocationService locationService() {
        if (locationService == null) {
            locationService = Robolectric.buildService(LocationService.class).create().get();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), LocationService.class), locationService.onBind(null));
        }
        return locationService;
    }

    /** Delivers the service starts the app asked for, as the system would. */
    protected static void deliverServiceStarts() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LocationService.class.getName())) {
                locationService().onStartCommand(i, 0, 1);
            }
        }
    }

    /** Starts the app from its launcher activity and answers the system's battery request as a user would. */
    protected static ActivitySplash launch() {
        locationService();
        // A device always holds the sticky battery broadcast, which Home reads.
        if (app().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) {
            app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        }
        ActivityController<ActivitySplash> c = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = c.get();
        idleUntil("the start-up chain", () -> {
            Intent i = shadowOf(splash).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(splash).peekNextStartedActivityForResult().intent;
            if (i != null && Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(i.getAction())) {
                shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            }
            return splash.isFinishing() || shownDialog(splash) != null;
        });
        if (splash.isFinishing()) {
            // The system removes a finished activity's windows; its loading dialog would go on animating.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == splash) {
                    d.dismiss();
                }
            }
        }
        return splash;
    }

    protected static DialogFragment shownDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** Whether a text view under root shows exactly that text. */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A content provider of the device that holds nothing; a test's provider overrides what the app asks of it. */
    public static class DeviceProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Delivers a push message to the app's messaging service, as the push host would. */
    protected static void push(Map<String, String> data) {
        Robolectric.buildService(WayoFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A place of the owner's in the group, with a fresh id. */
    protected static ApiServer.Place place(ApiServer.Group group, ApiServer.User owner, String name, String address, double lat, double lng, int radius) {
        ApiServer.Place p = new ApiServer.Place();
        p.id = UUID.randomUUID().toString();
        p.userId = owner.id;
        p.name = name;
        p.address = address;
        p.latitude = lat;
        p.longitude = lng;
        p.radius = radius;
        group.places.add(p);
        return p;
    }
}
