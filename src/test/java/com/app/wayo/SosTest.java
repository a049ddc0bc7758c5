/*
 * Exercises the SOS feature against the stub server. It covers choosing SOS contacts in settings,
 * receiving an SOS push (notification, chip, member sheet and end push), and the SOS dialog's
 * countdown, send-now, cancel, call, remove and Back paths, plus the premium gate. Most dialog
 * tests start from homeWithSosContacts, which fills the me, friends and chips fields and pauses
 * frames. From then on they wait with frameUntil, so looper time only moves in small steps the
 * test controls. On the server's user, a non-null sosEnd marks a sent SOS, and sosRecipients holds
 * whom it went to.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.screens.sos.SosDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.TimeZone;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.sosconfig.SosSettingsActivity;
import com.app.wayo.utils.GlobalDataManager;

import org.junit.After;
import org.junit.Test;

import stubserver.ApiServer;

public class SosTest extends AppTestCase {

    @Test
    public void chooseContactsFromTheDrawer() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Ana", 40.41, -3.70);
        ApiServer.User friend = server.addUser(34, newPhone(), "Bea", 40.42, -3.71);
        // The friend joins the user's first group, which makes Bea the one candidate contact in
        // SOS settings.
        server.addToGroup(server.groupsOf(me).get(0), friend);
        signedIn(34, phone);
        launch();
        ActivityHome home = follow(ActivityHome.class);
        home.findViewById(R.id.nav_sos).performClick();
        SosSettingsActivity sos = follow(SosSettingsActivity.class);
        ListView list = sos.findViewById(R.id.contacts_list);
        // The list counts as loaded once it has an adapter and exactly the one row for Bea.
        idleUntil("the contacts", () -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Bea", text(list.getChildAt(0), R.id.row_sos_user_with_button_name));
        list.getChildAt(0).findViewById(R.id.row_sos_user_with_button_add).performClick();
        // Adding is done when the server holds Bea's id among the user's SOS contacts.
        idleUntil("the saved contacts", () -> server.findUser(phone).sosContacts.contains(friend.id));
        assertEquals(sos.getString(R.string.btn_added), text(list.getChildAt(0), R.id.row_sos_user_with_button_btn_text));
        // The app's own copy of the chosen contacts must catch up with the server as well.
        idleUntil("the global data", () -> GlobalDataManager.getInstance(sos).getGlobalData().getContactsToSendSOS().size() == 1);
    }

    @Test
    public void receiveAnSosShowsTheChipThatOpensTheMember() {
        String phone = newPhone();
        ApiServer.User me = server.addUser(34, phone, "Ana", 40.41, -3.70);
        ApiServer.User friend = server.addUser(34, newPhone(), "Bea", 40.42, -3.71);
        ApiServer.Group group = server.groupsOf(me).get(0);
        server.addToGroup(group, friend);
        signedIn(34, phone);
        launch();
        ActivityHome home = follow(ActivityHome.class);
        RecyclerView chips = home.findViewById(R.id.timer_avatar_scrollview);

        // The push carries type 8 in param1, the alert text, the sender in param2, the group in
        // param4 and an end time five minutes ahead in param5.
        Map<String, String> data = new HashMap<>();
        data.put("param1", "8");
        data.put("alert", "Bea needs help");
        data.put("param2", friend.id);
        data.put("param4", group.id);
        data.put("param5", utc(System.currentTimeMillis() + 5 * 60_000L));
        push(data);
        // The first posted notification is the SOS one; its sound is the raw emergency alert
        // resource.
        Notification sos = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertTrue(sos.sound.toString().endsWith("/" + R.raw.emergengy_alert));
        // DEFAULT_SOUND is left out of defaults, so the custom sound is not replaced by the
        // default one.
        assertEquals(0, sos.defaults & Notification.DEFAULT_SOUND);
        idleUntil("the SOS chip", () -> chips.getChildCount() == 1);

        chips.getChildAt(0).findViewById(R.id.content).performClick();
        // Tapping the chip opens the member sheet for the sender, titled with her name on a red
        // toolbar.
        idleUntil("the member sheet", () -> "Bea".equals(text(home.getWindow().getDecorView(), R.id.toolbar_title)));
        assertEquals(home.getResources().getColor(R.color.red), ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());

        Map<String, String> end = new HashMap<>();
        // A push of type 10 for the same sender removes her chip.
        end.put("param1", "10");
        end.put("param2", friend.id);
        push(end);
        idleUntil("the chip gone", () -> chips.getChildCount() == 0);
    }

    @Test
    public void sendNowToTheContactsLeftAndCancelFromTheOneChip() {
        // Two contacts, so the dialog announces a send to 2.
        ActivityHome home = homeWithSosContacts("Bea", "Cleo");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        assertEquals(home.getString(R.string.sos_we_send, "2"), text(dialog.getView(), R.id.sos_dialog_we_send_text));
        ListView contacts = dialog.getView().findViewById(R.id.sos_dialog_contacts_list);
        // The first row is Bea; removing her leaves Cleo as the only recipient, friends.get(1).
        contacts.getChildAt(0).findViewById(R.id.row_sos_remove).performClick();
        dialog.getView().findViewById(R.id.sos_dialog_send_now_button).performClick();
        frameUntil("the SOS sent", () -> me.sosEnd != null);
        assertEquals(Collections.singleton(friends.get(1).id), me.sosRecipients);
        // The dialog closes once the SOS has been sent.
        frameUntil("the dialog closed", () -> sosDialog(home) == null);
        frameUntil("the SOS chip", () -> chips.getChildCount() == 1);
        // The adapter holds exactly one item, not a chip for each send.
        assertEquals(1, chips.getAdapter().getItemCount());

        SosDialog cancel = openSos(home, chips.getChildAt(0).findViewById(R.id.content));
        // Opened from the chip during an active SOS, the dialog's main button offers cancel
        // instead of send now.
        assertEquals(home.getString(R.string.sos_cancel), text(cancel.getView(), R.id.sos_dialog_send_now_button_text));
        cancel.getView().findViewById(R.id.sos_dialog_send_now_button).performClick();
        frameUntil("the SOS cancelled", () -> me.sosEnd == null);
        frameUntil("the chip gone", () -> chips.getAdapter().getItemCount() == 0);
    }

    @Test
    public void theCountdownSendsByItself() {
        ActivityHome home = homeWithSosContacts("Bea");
        openSos(home, home.findViewById(R.id.toolbar_sos));
        // Eleven seconds of looper time is the countdown's full length, so the SOS goes out with
        // no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        frameUntil("the SOS sent", () -> me.sosEnd != null);
        assertEquals(Collections.singleton(friends.get(0).id), me.sosRecipients);
        frameUntil("the SOS chip", () -> chips.getChildCount() == 1);
    }

    @Test
    public void phoneIconCallsTheContactAndStopsTheCountdown() {
        ActivityHome home = homeWithSosContacts("Bea");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        ListView contacts = dialog.getView().findViewById(R.id.sos_dialog_contacts_list);
        // Without the call permission, the tap asks for it and places no call.
        contacts.getChildAt(0).findViewById(R.id.row_sos_phone).performClick();
        // The tap asks for CALL_PHONE, the first permission in the latest request.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, nextStarted().getAction());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.getChildAt(0).findViewById(R.id.row_sos_phone).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + friends.get(0).phone, call.getDataString());
        // Twelve seconds is past the 11 s countdown; the server still has no SOS, so the call
        // stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(me.sosEnd);
    }

    @Test
    public void removingTheLastContactClosesTheDialog() {
        ActivityHome home = homeWithSosContacts("Bea");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        ListView contacts = dialog.getView().findViewById(R.id.sos_dialog_contacts_list);
        contacts.getChildAt(0).findViewById(R.id.row_sos_remove).performClick();
        frameUntil("the dialog closed", () -> sosDialog(home) == null);
        // With no contact left the countdown has no one to send to, and no SOS reaches the server
        // even after 12 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(me.sosEnd);
    }

    @Test
    public void backClosesTheDialogAndStopsTheCountdown() throws InterruptedException {
        ActivityHome home = homeWithSosContacts("Bea");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frameUntil("the dialog closed", () -> sosDialog(home) == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The extra second of real time gives any send running off the main looper time to reach
        // the server before the check.
        Thread.sleep(1000);
        assertNull(me.sosEnd);
    }

    @Test
    public void backRightAfterRemovingTheLastContactClosesTheDialog() {
        ActivityHome home = homeWithSosContacts("Bea");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        ListView contacts = dialog.getView().findViewById(R.id.sos_dialog_contacts_list);
        contacts.getChildAt(0).findViewById(R.id.row_sos_remove).performClick();
        // Back arrives while the dialog is already closing itself; 300 ms later it must be gone
        // and not left open.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(sosDialog(home));
    }

    @Test
    public void sendNowAnsweredAfterTheCountdownSendsOnce() throws InterruptedException {
        ActivityHome home = homeWithSosContacts("Bea");
        SosDialog dialog = openSos(home, home.findViewById(R.id.toolbar_sos));
        // Holding the server's monitor keeps its answer back while the clock moves past the
        // countdown, so send-now and the countdown both come due.
        synchronized (server) {
            // The server is busy: the app reads its answer to Send now after the countdown's time.
            dialog.getView().findViewById(R.id.sos_dialog_send_now_button).performClick();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        }
        // Polls for up to 500 × 20 ms, that is 10 s of real time, for the first send to land.
        for (int i = 0; me.sosEnd == null && i < 500; i++) {
            Thread.sleep(20);
        }
        me.sosEnd = null; // the first send is in; another one would set it again
        frameUntil("the dialog closed", () -> sosDialog(home) == null);
        // The wait and the final idle give a second send the chance to show before the check that
        // none came.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(me.sosEnd);
    }

    @Test
    public void aContactTheServerRefusedIsNotKeptAsChosen() {
        String phone = newPhone();
        ApiServer.User ana = server.addUser(34, phone, "Ana", 40.41, -3.70);
        server.addToGroup(server.groupsOf(ana).get(0), server.addUser(34, newPhone(), "Bea", 40.42, -3.71));
        signedIn(34, phone);
        launch();
        follow(ActivityHome.class).findViewById(R.id.nav_sos).performClick();
        SosSettingsActivity sos = follow(SosSettingsActivity.class);
        ListView list = sos.findViewById(R.id.contacts_list);
        idleUntil("the contacts", () -> list.getAdapter() != null && list.getChildCount() == 1);
        // The stale token makes the server refuse the add request.
        ana.token = "stale";
        list.getChildAt(0).findViewById(R.id.row_sos_user_with_button_add).performClick();
        idleUntil("the error", () -> shows(sos.getWindow().getDecorView(), sos.getString(R.string.server_response_error)));
        // Refused, the contact must not enter the app's list of chosen contacts.
        assertTrue(GlobalDataManager.getInstance(sos).getGlobalData().getContactsToSendSOS().isEmpty());
    }

    @Test
    public void whereSosNeedsPremiumTheControlShowsThePremiumPopup() {
        // The flag lives on the shared server, so sosFree resets it after each test.
        server.premiumFunctionalities.put("SOS", true);
        ActivityHome home = homeWithSosContacts("Bea");
        home.findViewById(R.id.toolbar_sos).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A premium-gated SOS shows the premium popup and never opens the SOS dialog.
        assertTrue(shownDialog(home) instanceof PremiumPopUp);
        assertNull(sosDialog(home));
    }

    @After
    public void sosFree() {
        // The server is shared across tests, so a premium flag set in one test would otherwise
        // carry over to the next.
        server.premiumFunctionalities.put("SOS", false);
    }

    private ApiServer.User me;
    /**
     * Filled in the order of the names given to homeWithSosContacts, so friends.get(i) is the i-th
     * name; JUnit creates a new instance for each test, so the list starts empty.
     */
    private final List<ApiServer.User> friends = new ArrayList<>();
    /**
     * Home's chip list, set by homeWithSosContacts.
     */
    private RecyclerView chips;

    /** Home for a user whose SOS contacts are group friends with these names, and no SOS sent. */
    private ActivityHome homeWithSosContacts(String... names) {
        String phone = newPhone();
        // Each friend's id goes into the user's SOS contacts on the server before sign-in, so the
        // app loads them at start.
        me = server.addUser(34, phone, "Ana", 40.41, -3.70);
        for (String name : names) {
            ApiServer.User friend = server.addUser(34, newPhone(), name, 40.42, -3.71);
            server.addToGroup(server.groupsOf(me).get(0), friend);
            me.sosContacts.add(friend.id);
            friends.add(friend);
        }
        signedIn(34, phone);
        launch();
        ActivityHome home = follow(ActivityHome.class);
        chips = home.findViewById(R.id.timer_avatar_scrollview);
        // Frames stay paused for the rest of the test; every later wait must move the looper
        // itself, through frameUntil or idleFor.
        ShadowChoreographer.setPaused(true);
        return home;
    }

    private SosDialog openSos(ActivityHome home, View control) {
        control.performClick();
        // The fragment counts as open once it exists and has a view.
        frameUntil("the SOS dialog", () -> sosDialog(home) != null && sosDialog(home).getView() != null);
        // A further 100 ms of looper time is far below the 11 s countdown, so nothing is sent
        // before the caller acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return sosDialog(home);
    }

    /**
     * Like idleUntil, with frames paused and run 50 ms at a time: the run's left-over loading
     * spinners would otherwise move the clock by frames past the dialog's 11 s countdown.
     */
    private static void frameUntil(String what, BooleanSupplier condition) {
        // The timeout is 15 s of real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each pass moves the looper's clock 50 ms, so the 11 s countdown takes 220 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Twenty milliseconds of real time in each pass lets the server's threads answer;
                // at most about 750 passes fit in 15 s, up to roughly 37 s of looper time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    private static SosDialog sosDialog(ActivityHome home) {
        // Null when the SOS dialog is not shown or has been dismissed.
        return (SosDialog) home.getSupportFragmentManager().findFragmentByTag("sosDialog");
    }
    private static String utc(long millis) {
        // UTC, Locale.US digits, and no zone suffix or milliseconds, so a time 1 500 ms past a
        // whole minute prints with its seconds as 01.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
