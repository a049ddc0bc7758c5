/*
 * Instrumented tests that drive the Home screen through Robolectric against an in-process API
 * server: each test seeds users, groups, places and alerts on the server, starts Home signed in
 * with a GPS fix, and then checks the map markers, the member list, the detail and own-position
 * sheets, the inactivity pause, polling, uploads and push handling. Time only moves when a test
 * calls tick or runUntil, which step the main looper's clock; server state is changed under the
 * server's lock. Each test stores Home's controller so that leaveHome can shut Home down after the
 * test and un-pause frames.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.wayo.components.popups.ExitPopUP;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.home.dialog.InactivityDialog;
import com.app.wayo.utils.GlobalDataManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

public class HomeTest extends AppTestCase {

    private String phone;
    /**
     * Members seeded by home(); a test reads their ids, phones and positions back from the server
     * when it asserts.
     */
    private ApiServer.User me, near, far, hidden, invited;
    private ApiServer.Group group;

    /**
     * Set by followHome and used by leaveHome and by tests that pause, stop or restart Home; null
     * when a test never reaches Home.
     */
    private ActivityController<ActivityHome> controller;

    /** Signed-in user at a fix; the group holds a near, a far, a hidden and an invited member and one place. */
    private ActivityHome home() {
        phone = newPhone();
        // The first argument, 34, is the country code; the call test later expects it in the
        // dialled number as "+34".
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
        group = server.groupsOf(me).get(0);
        // Far is 0.1 degrees north, about 11 km, and Near 0.001 degrees, about 111 m, which gives
        // the expected list order Me, Near, Far.
        far = server.addUser(34, newPhone(), "Far", 40.1, -3.0);
        near = server.addUser(34, newPhone(), "Near", 40.001, -3.0);
        hidden = server.addUser(34, newPhone(), "Hidden", 40.0, -3.001);
        invited = server.addUser(34, newPhone(), "Invited", 40.0, -3.002);
        server.addToGroup(group, far);
        server.addToGroup(group, near);
        server.addToGroup(group, hidden);
        // Hidden is a member marked not visible, so it gets a row but no marker; Invited is only
        // invited, so its row shows "Pending confirmation".
        group.visible.put(hidden.id, false);
        group.invited.add(invited.id);
        ApiServer.Place place = place(group, me, "School", "School street", 40.01, -3.01, 200);
        // The speed and battery values reappear in Near's detail sheet as "37" and "5%", so the
        // speed is shown with its fraction dropped.
        near.lastPosition.speed = 37.8;
        near.lastPosition.battery = 5;
        // An entry alert on the place for Near, so Near's detail sheet lists "School" with its
        // enter switch checked.
        JsonObject alert = new JsonObject();
        alert.addProperty("PlaceId", place.id);
        alert.addProperty("UserId", near.id);
        alert.addProperty("Enter", true);
        alert.addProperty("Exit", false);
        me.alerts.add(alert);
        // The device's sticky battery state, as the system keeps it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
        return startHome(phone);
    }

    /** Starts the app signed in with the phone and a GPS fix, and waits for Home's map. */
    private ActivityHome startHome(String phone) {
        // The signed-in state and the fix are set up before launch so that Home finds them on its
        // first start.
        signedIn(34, phone);
        gpsFix(40.0, -3.0);
        launch();
        // On Home, frames run only as the main looper's clock is moved on: the rows' endless loading
        // animations would otherwise run the clock on by themselves, past the inactivity wait.
        ShadowChoreographer.setPaused(true);
        ActivityHome home = followHome();
        // The marker click listener is checked as well as the map itself, since tests tap markers
        // through it.
        idleUntil("the map", () -> map(home) != null && map(home).getOnMarkerClickListener() != null);
        return home;
    }

    /** Closes the test's Home, as leaving the app would, so its timers and animations end with the test. */
    @After
    public void leaveHome() {
        if (controller != null) {
            // The controller is taken through the rest of the lifecycle in order, so Home's
            // callbacks for leaving run before the next test starts.
            controller.pause().stop().destroy();
        }
        // The paused state is static, so it is reset here or it would carry over into any test
        // that runs after this one.
        ShadowChoreographer.setPaused(false);
    }

    /** As follow(ActivityHome.class), keeping the activity's controller to leave and return to it. */
    private ActivityHome followHome() {
        controller = followController(ActivityHome.class);
        return controller.get();
    }

    /**
     * Returns the map of the first SupportMapFragment that Home's fragment manager holds, or null
     * when it holds none.
     */
    private static GoogleMap map(ActivityHome home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                return ((SupportMapFragment) f).getMap();
            }
        }
        return null;
    }

    /**
     * RecyclerView creates its child rows only when it is laid out, so the list is measured 1080
     * px wide and at most 1920 px tall, then laid out to its measured height; rows that fall past
     * that height are not children and cannot be found.
     */
    private static RecyclerView laidOut(ActivityHome home, int id) {
        RecyclerView list = home.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * Lays the member list out again on each call, so it reflects the adapter's current data;
     * returns null when no row's name matches exactly.
     */
    private static View row(ActivityHome home, String name) {
        RecyclerView list = laidOut(home, R.id.users_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.row_map_list_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Marker markerAt(GoogleMap map, double lat, double lon) {
        for (Marker m : map.getMarkers()) {
            // The 1e-6 tolerance is far below the 0.001-degree gaps between seeded positions, so
            // at most one seeded point matches; Hidden, at 0.001 degrees west of Me, gives no
            // match.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lon) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    /** The next activity start with this action. */
    private static Intent started(String action) {
        Intent i;
        // Intents with other actions are taken off the queue and dropped, so a later call cannot
        // see them; it returns null once the queue is empty.
        while ((i = nextStarted()) != null && !action.equals(i.getAction())) { }
        return i;
    }

    /** Runs the main looper's clock on in small steps, as time passes, until the condition holds. */
    private static void runUntil(String what, BooleanSupplier condition) {
        // Each check first moves the clock 100 ms on, so a condition that waits on timers or polls
        // keeps making progress between checks.
        idleUntil(what, () -> {
            tick(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void tick(Duration d) {
        // Runs every main-looper task that falls due within the duration, timers and delayed posts
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The member's device posts a new fix. */
    private void moveOnServer(ApiServer.User u, double lat, double lon) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        synchronized (server) {
            u.lastPosition.latitude = lat;
            u.lastPosition.longitude = lon;
            // The fix is stamped one second ahead of now in UTC, so it is newer than the one
            // already stored; the server's lock is held while the three fields change, so code
            // that reads them under the same lock never sees a half-written fix.
            u.lastPosition.date = utc.format(System.currentTimeMillis() + 1000);
        }
    }

    @Test
    public void liveMapAndMemberList() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        assertEquals("My group", text(home.getWindow().getDecorView(), R.id.toolbar_title));
        assertNotNull(markerAt(map, 40.0, -3.0));
        assertNotNull(markerAt(map, 40.001, -3.0));
        assertNotNull(markerAt(map, 40.1, -3.0));
        // Hidden's position has no marker because the group marks it not visible.
        assertNull(markerAt(map, 40.0, -3.001));

        RecyclerView list = laidOut(home, R.id.users_list);
        String[] order = new String[list.getChildCount()];
        for (int i = 0; i < order.length; i++) order[i] = text(list.getChildAt(i), R.id.row_map_list_name);
        assertEquals("Me", order[0]);
        assertEquals("Near", order[1]);
        assertEquals("Far", order[2]);
        assertEquals("77%", text(row(home, "Me"), R.id.row_map_list_battery_text));
        assertEquals("5%", text(row(home, "Near"), R.id.row_map_list_battery_text));
        assertNotNull("the group's place", markerAt(map, 40.01, -3.01));
        assertEquals("Hidden location", text(row(home, "Hidden"), R.id.row_map_list_address));
        assertEquals("Pending confirmation", text(row(home, "Invited"), R.id.row_map_list_address));

        // The next poll brings the new position and the addresses from the geocoding stand-in.
        moveOnServer(near, 40.002, -3.0);
        // Five seconds let the next poll fall due; runUntil then waits for the reply and the
        // address lookup.
        tick(Duration.ofSeconds(5));
        runUntil("the polled position and address", () -> markerAt(map, 40.002, -3.0) != null
                && text(row(home, "Near"), R.id.row_map_list_address).startsWith("Street 40.0020"));
        // Addresses come back as "Street" and the latitude and longitude to four decimals, which
        // is the form checked for Near just above.
        assertEquals("Street 40.1000, -3.0000", text(row(home, "Far"), R.id.row_map_list_address));
        assertFalse(text(row(home, "Near"), R.id.row_map_list_last).isEmpty());
    }

    @Test
    public void selectFollowAndOpenMemberDetail() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        View decor = home.getWindow().getDecorView();
        // The first tap selects the row and centres the camera on the member; a second tap on the
        // selected row opens the detail sheet.
        row(home, "Near").performClick();
        tick(Duration.ofSeconds(1));
        assertTrue(row(home, "Near").isSelected());
        assertEquals(40.001, map.getCameraPosition().target.latitude, 1e-6);

        // The camera follows the selected member to the next polled position.
        moveOnServer(near, 40.003, -3.0);
        tick(Duration.ofSeconds(5));
        runUntil("the camera to follow", () -> Math.abs(map.getCameraPosition().target.latitude - 40.003) < 1e-6);

        row(home, "Near").performClick();
        tick(Duration.ofSeconds(1));
        runUntil("the route times", () -> !text(decor, R.id.map_detail_bottom_sheet_list_navigation_walk_time).isEmpty());
        assertEquals("Near", text(decor, R.id.toolbar_title));
        assertEquals("5%", text(decor, R.id.user_battery_text));
        assertEquals("37", text(decor, R.id.km_layout_text));
        assertEquals("4 mins", text(decor, R.id.map_detail_bottom_sheet_list_navigation_walk_time));
        assertEquals("1 min", text(decor, R.id.map_detail_bottom_sheet_list_navigation_car_time));
        // After the move Near is 0.003 degrees north of Me's fix, about 333 m.
        assertTrue(text(decor, R.id.user_distance).contains("333m"));
        RecyclerView alerts = laidOut(home, R.id.map_detail_bottom_sheet_alert_list);
        assertEquals("School", text(alerts.getChildAt(0), R.id.map_detail_bottom_sheet_list_alert_name));
        assertTrue(((android.widget.CompoundButton) alerts.getChildAt(0).findViewById(R.id.map_detail_bottom_sheet_list_alert_enter)).isChecked());

        // Without the call permission, confirming asks for it and places no call.
        decor.findViewById(R.id.map_detail_bottom_sheet_call).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the permission request", () -> !ask.isShowing());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Finding no call intent also empties the queue of the intents started so far, so the
        // check after the grant only sees new ones.
        assertNull(started(Intent.ACTION_CALL));

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        decor.findViewById(R.id.map_detail_bottom_sheet_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the call", () -> !dialog.isShowing());
        Intent call = started(Intent.ACTION_CALL);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is built from the "+" prefix, the country code 34 and the member's phone.
        assertEquals("tel:+34" + near.phone, call.getDataString());

        decor.findViewById(R.id.map_detail_bottom_sheet_walk_nav).performClick();
        Intent nav = started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The destination is Near's last polled position, 40.003, with walking as the travel mode.
        assertTrue(nav.getDataString(), nav.getDataString().contains("destination=40.003,-3.0&travelmode=walking"));
    }

    @Test
    public void myOwnSheetHidesAndShowsMyPosition() {
        ActivityHome home = home();
        View decor = home.getWindow().getDecorView();
        // As with other members, the first tap selects Me's row and the second opens the
        // own-position sheet.
        row(home, "Me").performClick();
        tick(Duration.ofSeconds(1));
        row(home, "Me").performClick();
        tick(Duration.ofSeconds(1));
        assertEquals("77%", text(decor, R.id.myself_battery));
        runUntil("my address", () -> text(decor, R.id.myself_address).equals("Street 40.0000, -3.0000"));
        assertEquals("Hide my position", text(decor, R.id.map_myself_bottom_sheet_hide_text));

        decor.findViewById(R.id.map_myself_bottom_sheet_hide_position).performClick();
        // The button changes the visibility flag stored for me on the server; each wait checks the
        // server, and only afterwards is the label checked.
        runUntil("hidden on the server", () -> Boolean.FALSE.equals(group.visible.get(me.id)));
        assertEquals("Show my position", text(decor, R.id.map_myself_bottom_sheet_hide_text));
        decor.findViewById(R.id.map_myself_bottom_sheet_hide_position).performClick();
        runUntil("shown on the server", () -> Boolean.TRUE.equals(group.visible.get(me.id)));
        assertEquals("Hide my position", text(decor, R.id.map_myself_bottom_sheet_hide_text));
    }

    @Test
    public void inactivityPausesAndRestartResumes() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        View restart = home.findViewById(R.id.floating_button_restart);
        // Five minutes after Home came to the front, in steps shorter than the dialog's countdown.
        for (int i = 0; i < 31 && !(shownDialog(home) instanceof InactivityDialog); i++) {
            tick(Duration.ofSeconds(10));
        }
        assertTrue(shownDialog(home) instanceof InactivityDialog);
        runUntil("the pause", () -> shownDialog(home) == null);
        assertEquals(View.VISIBLE, restart.getVisibility());
        // Pausing unbinds Home from its service, which the shadow application records as an
        // unbound connection.
        assertFalse(shadowOf(app()).getUnboundServiceConnections().isEmpty());

        // Paused: a member's move is not polled.
        moveOnServer(near, 40.004, -3.0);
        tick(Duration.ofSeconds(30));
        // Thirty seconds would take in several five-second poll waits, so an unchanged map shows
        // that polling has stopped.
        assertNull(markerAt(map, 40.004, -3.0));

        restart.performClick();
        // The restart button hides as soon as it is tapped, before any poll.
        assertEquals(View.GONE, restart.getVisibility());
        tick(Duration.ofSeconds(5));
        runUntil("the restarted poll", () -> markerAt(map, 40.004, -3.0) != null);
    }

    @Test
    public void pollingGoesOnAfterAPauseWithoutStop() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        // A system dialog over Home pauses it without stopping it.
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.floating_button_restart).getVisibility());
        moveOnServer(near, 40.005, -3.0);
        tick(Duration.ofSeconds(5));
        runUntil("the polled position", () -> markerAt(map, 40.005, -3.0) != null);
    }

    @Test
    public void aFollowedMemberIsStillFollowedAfterTheGroupReloads() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        row(home, "Near").performClick();
        tick(Duration.ofSeconds(1));
        Marker before = markerAt(map, 40.001, -3.0);

        // Back from inviting someone, Home reloads the group and draws its markers again.
        home.findViewById(R.id.floating_button_add_user).performClick();
        // Returning RESULT_OK from the invite screen is what makes Home reload the group.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // A marker object other than the one from before shows that the markers were drawn again,
        // not just left in place.
        runUntil("the reloaded markers", () -> markerAt(map, 40.001, -3.0) != null && markerAt(map, 40.001, -3.0) != before);

        moveOnServer(near, 40.006, -3.0);
        tick(Duration.ofSeconds(5));
        runUntil("the camera to follow", () -> Math.abs(map.getCameraPosition().target.latitude - 40.006) < 1e-6);
    }

    @Test
    public void aMemberWithNoPositionYetGetsThePolledOne() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ApiServer.User late = server.addUser(34, newPhone(), "Late", 40.02, -3.0);
        server.addToGroup(server.groupsOf(me).get(0), late);
        ApiServer.Position first = late.lastPosition;
        // Late starts with no position at all; the saved object is put back after Home has loaded
        // so that the next poll brings a first fix.
        late.lastPosition = null;
        ActivityHome home = startHome(phone);
        // Six seconds let Home load the group and poll at least once while Late has no position.
        tick(Duration.ofSeconds(6));

        synchronized (server) {
            late.lastPosition = first;
        }
        moveOnServer(late, 40.02, -3.0);
        tick(Duration.ofSeconds(5));
        runUntil("Late's marker", () -> markerAt(map(home), 40.02, -3.0) != null);
    }

    @Test
    public void aRowShowsNoIconLeftByTheRowBefore() {
        ActivityHome home = home();
        // Hidden's row shows the hide icon; after the reload Invited's row takes that recycled
        // view and must clear the icon.
        assertEquals(View.VISIBLE, row(home, "Hidden").findViewById(R.id.row_map_hide_image).getVisibility());
        // Hidden leaves the group: after the reload, Invited's row is drawn in the view Hidden's row had.
        synchronized (server) {
            // Removing Hidden under the server's lock leaves Invited in the list position Hidden
            // had.
            group.members.remove(hidden.id);
        }
        home.findViewById(R.id.floating_button_add_user).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        runUntil("the reloaded list", () -> row(home, "Hidden") == null);
        assertEquals(View.GONE, row(home, "Invited").findViewById(R.id.row_map_hide_image).getVisibility());
    }

    @Test
    public void aPlaceTappedWhileTheSheetsAreHiddenOpensItsSheet() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ApiServer.User ana = server.addUser(34, newPhone(), "Ana", 40.01, -3.0);
        ApiServer.Group alpha = server.groupsOf(ana).get(0);
        alpha.name = "Alpha friends";
        place(alpha, ana, "Park", "Park street", 40.02, -3.02, 200);
        server.addToGroup(alpha, me);
        ActivityHome home = startHome(phone);
        tick(Duration.ofSeconds(1));

        // Switching groups slides the sheets away while the group loads; the new group's place is tapped then.
        home.findViewById(R.id.toolbar_selector).performClick();
        // Position 0 of the selector list is expected to be the Alpha group, which the title check
        // below confirms.
        laidOut(home, R.id.toolbar_selector_list).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil("the switch with no sheet", () -> {
            // Steps of 20 ms are short enough to catch the span in which the new group's title
            // shows while the sheets are still hidden.
            tick(Duration.ofMillis(20));
            return "Alpha friends".equals(text(home, R.id.toolbar_title))
                    && home.findViewById(R.id.users_list_bottom_sheet_layout).getVisibility() == View.GONE;
        });
        Marker marker = markerAt(map(home), 40.02, -3.02);
        // The tap goes straight to Home's marker click listener, as a tap on the map would.
        map(home).getOnMarkerClickListener().onMarkerClick(marker);
        tick(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.place_bottom_sheet_layout).getVisibility());
        assertEquals("Park", text(home, R.id.toolbar_title));
    }

    @Test
    public void backWithNothingOpenAsksToExit() {
        ActivityHome home = home();
        home.onBackPressed();
        tick(Duration.ofMillis(100));
        DialogFragment popup = shownDialog(home);
        // With no sheet or selection open, back shows the exit popup; its positive button finishes
        // Home.
        assertTrue(popup instanceof ExitPopUP);
        popup.getView().findViewById(R.id.popup_positive_button).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void positionsAreUploadedWhileHomeIsInFront() {
        ActivityHome home = home();
        GoogleMap map = map(home);
        deliverServiceStarts();
        // Six seconds let the services started by Home begin before the new fix is sent.
        tick(Duration.ofSeconds(6));
        gpsFix(40.5, -3.5);
        runUntil("the upload", () -> server.findUser(phone).lastPosition.latitude == 40.5);
        assertEquals(-3.5, server.findUser(phone).lastPosition.longitude, 1e-9);
        // The uploaded battery level is the 77 from the sticky battery broadcast.
        assertEquals(77, server.findUser(phone).lastPosition.battery);
        runUntil("my marker to move", () -> markerAt(map, 40.5, -3.5) != null);
    }

    @Test
    public void eachPushIsHandledOnceAfterReturningHome() {
        ActivityHome home = home();
        // restart() runs onRestart and onStart, as the system does on return.
        controller.pause().stop().restart().resume();
        int before = GlobalDataManager.getInstance(home).getGlobalData().getUser().getUnreadNotifications();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("FirebaseMsg").putExtra("type", 0));
        tick(Duration.ofMillis(100));
        assertEquals(before + 1, GlobalDataManager.getInstance(home).getGlobalData().getUser().getUnreadNotifications());
    }

    @Test
    public void withoutAGroupHomeShowsNoGroup() {
        String phone = newPhone();
        ApiServer.User alone = server.addUser(34, phone, "Alone", 40.0, -3.0);
        // Removing the user from the one group it has leaves it with no group at all.
        server.groupsOf(alone).get(0).members.remove(alone.id);
        signedIn(34, phone);
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 77));
        gpsFix(40.0, -3.0);
        launch();
        ActivityHome home = followHome();
        idleUntil("the map", () -> map(home) != null && map(home).getOnMarkerClickListener() != null);
        tick(Duration.ofSeconds(10));
        assertEquals("No group", text(home.getWindow().getDecorView(), R.id.toolbar_title));
        // The only marker is the user's own, and the member list has no rows.
        assertEquals(1, map(home).getMarkers().size());
        assertEquals(0, laidOut(home, R.id.users_list).getChildCount());
    }
}
