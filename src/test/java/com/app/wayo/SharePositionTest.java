/*
 * Drives the share-position screen against the stub API server. A signed-in user opens it from
 * Home's drawer, picks a duration and sends the link through a fake chat app. The tests then check
 * the countdown, Home's link chip, cancelling from the chip, and clearing by the expiry alarm.
 * openShareFromDrawer must run first, because it sets the me, homeControl and home fields that
 * shareFor and backToHome read. While the share screen covers Home, Home is paused and stopped;
 * backToHome restarts it and hands it the share screen's result by hand before the chip list is
 * read.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.sharedposition.SharePositionActivity;
import com.app.wayo.services.SharePositionLinkAlarmReceiver;
import com.app.wayo.utils.GlobalDataManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.ApiServer;

public class SharePositionTest extends AppTestCase {

    /**
     * The server's record of the signed-in user; its link field shows the server-side state of the
     * shared link and becomes null once the link is cancelled.
     */
    private ApiServer.User me;
    /**
     * Kept so the tests can move Home through pause, stop, restart and resume as other screens
     * cover and uncover it.
     */
    private ActivityController<ActivityHome> homeControl;
    private ActivityHome home;

    @Test
    public void shareALinkSeeItsCountdownAndCancelIt() {
        SharePositionActivity share = openShareFromDrawer();
        // Share is tapped before any duration is picked, so the screen shows its must-click
        // message instead of sharing.
        share.findViewById(R.id.share_position_share_link_btn).performClick();
        idleUntil("the must-click message", () -> shows(share.findViewById(R.id.coordinator_layout), share.getString(R.string.share_position_must_click)));

        // The third duration button asks the server for a 60-minute link, as the next assertion
        // checks.
        Intent sent = shareFor(share, R.id.share_position_time3);
        assertEquals(60, me.link.minutes);
        // The chooser's only entry is the chat activity registered in openShareFromDrawer, so the
        // sent intent targets it with the shown URL as its text.
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.Share"), sent.getComponent());
        assertEquals(text(share.getWindow().getDecorView(), R.id.share_url_tv), sent.getStringExtra(Intent.EXTRA_TEXT));
        // A 60-minute link shows hours, minutes and seconds; once it has started ticking it reads
        // below the hour, for example 00:59:58.
        assertTrue(text(share.getWindow().getDecorView(), R.id.count_down).matches("00:[0-5]\\d:\\d\\d"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.cancel_container).getVisibility());

        RecyclerView chips = backToHome(share);
        idleUntil("the link chip", () -> chips.getChildCount() == 1);
        // The chip's timer drops the hours and shows minutes and seconds only.
        assertTrue(text(chips.getChildAt(0), R.id.timer_text).matches("[0-5]\\d:\\d\\d"));

        chips.getChildAt(0).findViewById(R.id.content).performClick();
        // The chip tap opens the share screen over Home, so Home is paused and stopped just as it
        // is when the drawer opens that screen.
        homeControl.pause().stop();
        SharePositionActivity again = follow(SharePositionActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.cancel_container).getVisibility());
        again.findViewById(R.id.share_position_cancel_link_btn).performClick();
        idleUntil("the link cancelled", () -> me.link == null);
        // After cancelling, the duration buttons come back so a new link can be chosen.
        idleUntil("the durations", () -> again.findViewById(R.id.times_container).getVisibility() == View.VISIBLE);
        backToHome(again);
        // The chip goes only after Back has delivered the cancel result to Home.
        idleUntil("the chip gone", () -> chips.getChildCount() == 0);
    }

    @Test
    public void anExpiredLinkIsClearedByItsAlarm() {
        SharePositionActivity share = openShareFromDrawer();
        shareFor(share, R.id.share_position_time1);
        RecyclerView chips = backToHome(share);
        idleUntil("the link chip", () -> chips.getChildCount() == 1);

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sharing scheduled an alarm for the link's expiry; the two times are compared in whole
        // seconds, so 90 500 ms and 90 999 ms both count as 90.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(me.link.expires / 1000, alarm.getTriggerAtMs() / 1000);
        // Moving the clock on does not clear the link by itself, as the next assertion shows; only
        // the receiver does.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        assertNotNull(GlobalDataManager.getInstance(home).getGlobalData().getActiveLink());
        // The alarm's receiver is run by hand with the intent held in the alarm's PendingIntent.
        new SharePositionLinkAlarmReceiver().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        assertNull(GlobalDataManager.getInstance(home).getGlobalData().getActiveLink());
        // Home goes through pause and resume before the chip is awaited, so its resume path runs
        // with the link already cleared.
        homeControl.pause().resume();
        idleUntil("the chip gone", () -> chips.getChildCount() == 0);
    }

    /** Home from the app's start, then its drawer's "Share position" (no premium needed for it). */
    private SharePositionActivity openShareFromDrawer() {
        // A new phone number for each call keeps this user separate from any other user on the
        // server.
        String phone = newPhone();
        me = server.addUser(34, phone, "Ana", 40.41, -3.70);
        // One ResolveInfo is registered for text/plain ACTION_SEND, so the chooser lists exactly
        // one app, labelled Chat.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        signedIn(34, phone);
        launch();
        // The controller is kept as well as the activity, so Home's lifecycle can be driven later.
        homeControl = followController(ActivityHome.class);
        home = homeControl.get();
        home.findViewById(R.id.nav_share_position).performClick();
        homeControl.pause().stop();
        return follow(SharePositionActivity.class);
    }

    /** Picks a duration, shares the link through the chooser's app and waits for the link to be active. */
    private Intent shareFor(SharePositionActivity share, int duration) {
        share.findViewById(duration).performClick();
        // Waits until the server's link URL reaches the screen; it is built as the server URL,
        // then share/, then the link id, so id abc gives <server URL>share/abc.
        idleUntil("the link", () -> text(share.getWindow().getDecorView(), R.id.share_url_tv).length() > 0);
        assertEquals(server.getUrl() + "share/" + me.link.id, text(share.getWindow().getDecorView(), R.id.share_url_tv));
        share.findViewById(R.id.share_position_share_link_btn).performClick();
        // The chooser is the latest dialog shown, with the app's own list of matching apps.
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView apps = chooser.findViewById(R.id.chooser_listview);
        idleUntil("the chooser", () -> apps.getChildCount() == 1);
        assertEquals("Chat", text(apps.getChildAt(0), R.id.row_chooser_app_label));
        // Clicking the single row starts the chat intent, which nextStarted returns.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent sent = nextStarted();
        // The test treats status 1 on the server's link as active.
        idleUntil("the active link", () -> me.link.status == 1);
        idleUntil("the countdown", () -> text(share.getWindow().getDecorView(), R.id.count_down).length() > 0);
        return sent;
    }

    /** Leaves the share screen with Back; Home gets its result and comes back to the front. */
    private RecyclerView backToHome(SharePositionActivity share) {
        // Back finishes the share screen with its result code and intent, which the shadow
        // records.
        share.onBackPressed();
        // Home was stopped while the share screen covered it, so it is restarted before it takes
        // the result.
        homeControl.restart();
        Intent started;
        // Start-up and earlier taps also started activities for result; these are skipped until
        // the intent for the share screen, so the result is matched to its own request.
        do {
            started = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!started.getComponent().getClassName().equals(SharePositionActivity.class.getName()));
        // Passes the share screen's result to Home just as a finished activity would.
        shadowOf(home).receiveResult(started, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        homeControl.resume();
        return home.findViewById(R.id.timer_avatar_scrollview);
    }
}
