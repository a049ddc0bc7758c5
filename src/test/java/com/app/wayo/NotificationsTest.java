/*
 * Robolectric tests that drive the app against the stub API server for the notification inbox,
 * push messages, launcher badges, the locate-me location service and doze logging. The helpers
 * sign a user in, open Home, and create invitations and join requests through the app's own groups
 * service so the server stores real notifications. They then deliver pushes to the messaging
 * service and read back the posted notifications and the inbox rows. Tests change the server's
 * group objects directly (members, pending, invited) and poll with idleUntil until the screen or
 * the server agrees. The `me` and `phone` fields hold the current user: startHome creates one
 * lazily, unless a test has already called newMe to arrange server state before launch.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.wayo.adapters.NotificationListAdapter;
import com.app.wayo.entities.LocationServiceIntent;
import com.app.wayo.entities.httpRequest.groups.CreateGroupRequest;
import com.app.wayo.entities.httpRequest.groups.GroupKickOutRequest;
import com.app.wayo.entities.httpRequest.groups.JoinRejectGroupRequest;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.notifictions.NotificationsActivity;
import com.app.wayo.screens.splash.ActivitySplash;
import com.app.wayo.services.LocationService;
import com.app.wayo.services.firebase.WayoFirebaseInstanceIDService;
import com.app.wayo.services.firebase.WayoFirebaseMessagingService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.MyPhoneStateListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.ApiServer;

public class NotificationsTest extends AppTestCase {

    /**
     * Phone number of the signed-in user, without the "+34" prefix that invitedBy adds.
     */
    private String phone;
    /**
     * The signed-in user's server record; null until newMe runs. Tests read its history, token and
     * position directly.
     */
    private ApiServer.User me;

    /** A signed-in user at a fix, with Home opened from the app's start; the controller moves Home to the background and back. */
    private ActivityController<ActivityHome> startHome() {
        // Only creates a user when the test has not done so already, so a test can put `me` into
        // groups and set a selected group before Home starts.
        if (me == null) {
            newMe();
        }
        // Country code 34 matches the "+34" prefix used when others invite this phone.
        signedIn(34, phone);
        gpsFix(40.0, -3.0);
        launch();
        ActivityController<ActivityHome> home = followController(ActivityHome.class);
        // An empty toolbar title means Home has not loaded the groups yet.
        idleUntil("the groups", () -> !text(home.get(), R.id.toolbar_title).isEmpty());
        return home;
    }

    private void newMe() {
        phone = newPhone();
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
    }

    /**
     * Drops the controller; tests that must move Home through its lifecycle call startHome
     * instead.
     */
    private ActivityHome home() {
        return startHome().get();
    }

    /** A GPS fix stamped with the device clock, as the location hardware gives it while time passes. */
    private static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        // Both stamps follow the clocks the test advances, so a fix sent after idleFor(30 s) is 30
        // s newer than the one before.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // The simulated location is delivered to listeners on the main looper, so the looper must
        // run before any upload can happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a launcher that shows badge counts; returns the counts it is sent. */
    private static List<Integer> launcherBadges() {
        List<Integer> counts = new ArrayList<>();
        // Registering a resolvable receiver for the badge action lets a package-manager query for
        // that action find a launcher.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "org.example.launcher";
        launcher.activityInfo.name = "org.example.launcher.BadgeReceiver";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // A dynamic receiver records every badge broadcast in order, so a test can assert a whole
        // sequence such as [3, 0].
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records -1 when a broadcast arrives without the count extra.
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        return counts;
    }

    /** Another user who creates a group through the server and invites my phone to it. */
    private ApiServer.Group invitedBy(String name) throws Exception {
        ApiServer.User other = server.addUser(34, newPhone(), name, 40.0, -3.0);
        // The group is created with the other user's token and lists "+34" plus my phone, so the
        // server stores an invitation notification for me.
        String id = ServicesFactory.getInstance().getGroupsService().create(new CreateGroupRequest(other.token,
                name + "'s group", false, "", true, new ArrayList<>(Arrays.asList("+34" + phone)))).execute().body().getGroup().getId();
        // Returns the server-side group so a test can check its members and invited lists without
        // another request.
        return server.findGroup(id);
    }

    /** Makes my group public and moderated, and has Carla ask to join it. */
    private static ApiServer.User askedToJoin(ApiServer.Group mine) throws Exception {
        // Public plus moderated makes Carla's join wait in the group's pending list and reach me
        // as a request, rather than adding her at once.
        mine.publicGroup = true;
        mine.moderation = true;
        ApiServer.User other = server.addUser(34, newPhone(), "Carla", 40.0, -3.0);
        ServicesFactory.getInstance().getGroupsService().joinGroup(new JoinRejectGroupRequest(other.token, mine.id)).execute();
        return other;
    }

    /** Delivers a push to the app's messaging service as the push host would. */
    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments are read in key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        push(data);
        // Runs the work the messaging service posted, so assertions see the notification and
        // Home's counter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> posted() {
        // Tests read get(0) of this list as the notification to check.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", so an assertion fails with readable
        // text instead of a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String content(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Opens the inbox from Home's drawer and waits for its first page. */
    private static NotificationsActivity inbox(ActivityHome home) {
        home.findViewById(R.id.nav_alerts).performClick();
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        // The inbox is ready once it shows at least one row or its empty view.
        idleUntil("the first page", () -> rows(inbox).size() > 0 || inbox.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE);
        return inbox;
    }

    private static List<View> rows(NotificationsActivity inbox) {
        RecyclerView list = inbox.findViewById(R.id.notifications_list);
        // A fixed 1080x1920 measure and layout makes the RecyclerView create child views; only
        // children that fit in that area are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the message view are skipped, so only notification rows are
            // counted.
            if (list.getChildAt(i).findViewById(R.id.row_notification_message) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void inboxInvitationAcceptedJoinsTheGroup() throws Exception {
        ActivityHome home = home();
        ApiServer.Group first = invitedBy("Ana");
        ApiServer.Group second = invitedBy("Bea");
        NotificationsActivity inbox = inbox(home);
        List<View> rows = rows(inbox);
        assertEquals(2, rows.size());
        // Rows are newest first: Bea invited after Ana, so Bea is row 0.
        assertTrue(text(rows.get(0), R.id.row_notification_message).contains("Bea"));
        assertTrue(text(rows.get(1), R.id.row_notification_message).contains("Ana"));
        rows.get(1).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Waits for both the server membership and the local removal of the answered row.
        idleUntil("membership and the answered row gone", () -> first.members.contains(me.id) && rows(inbox).size() == 1);
        assertEquals(1, rows(inbox).size());
        assertFalse(second.members.contains(me.id));
        inbox.onBackPressed();
        // Passes the inbox's result to Home by hand, which is what lets Home switch to the
        // accepted group.
        shadowOf(home).receiveResult(inbox.getIntent(), shadowOf(inbox).getResultCode(), shadowOf(inbox).getResultIntent());
        idleUntil("Home on the accepted group", () -> first.name.equals(text(home, R.id.toolbar_title)));
        // Two groups in Home's selector: my own and the one just accepted.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.toolbar_selector_list)).getAdapter().getItemCount());
    }

    @Test
    public void inboxLoadsTheNextPageOnScroll() throws Exception {
        ActivityHome home = home();
        // Two more invitations than a page holds, so a second page is needed.
        for (int i = 0; i < ApiServer.PAGE_SIZE + 2; i++) {
            invitedBy("Friend" + i);
        }
        NotificationsActivity inbox = inbox(home);
        RecyclerView list = inbox.findViewById(R.id.notifications_list);
        idleUntil("the second page", () -> {
            // Laying the list out before each scroll gives scrollBy children to move, so the end
            // of the list is reached and the next page requested.
            rows(inbox);
            list.scrollBy(0, 5000);
            return list.getAdapter().getItemCount() >= ApiServer.PAGE_SIZE + 2;
        });
        assertEquals(ApiServer.PAGE_SIZE + 2, ((NotificationListAdapter) list.getAdapter()).getData().size());
    }

    @Test
    public void inboxLaterPagesHidePlaceAlertsAndAnswerTheTappedRequest() throws Exception {
        ActivityHome home = home();
        ApiServer.Group mine = server.groupsOf(me).get(0);
        ApiServer.User other = askedToJoin(mine);
        // Adds a place alert (type 12) next to the join request and the invitations.
        server.addNotification(me, 12, "Carla arrived at School");
        for (int i = 0; i < ApiServer.PAGE_SIZE; i++) {
            invitedBy("Friend" + i);
        }
        NotificationsActivity inbox = inbox(home);
        RecyclerView list = inbox.findViewById(R.id.notifications_list);
        NotificationListAdapter adapter = (NotificationListAdapter) list.getAdapter();
        idleUntil("the second page", () -> {
            rows(inbox);
            list.scrollBy(0, 5000);
            return adapter.getData().size() > ApiServer.PAGE_SIZE;
        });
        // Lets any further page loads settle before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The server holds PAGE_SIZE + 2 notifications (the request, the place alert and PAGE_SIZE
        // invitations), but only PAGE_SIZE + 1 are shown: the place alert is left out.
        assertEquals(ApiServer.PAGE_SIZE + 1, adapter.getData().size());

        View carla = null;
        for (View row : rows(inbox)) {
            if (text(row, R.id.row_notification_message).contains("wants to join")) {
                carla = row;
            }
        }
        carla.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting Carla adds her to the group and leaves PAGE_SIZE rows.
        idleUntil("the new member and her row gone", () -> mine.members.contains(other.id) && adapter.getData().size() == ApiServer.PAGE_SIZE);
        for (int i = 0; i < adapter.getData().size(); i++) {
            // Only invitations (type 0) remain after the request is answered.
            assertEquals(0, adapter.getData().get(i).getType());
        }
    }

    @Test
    public void inboxJoinRequestToMyModeratedGroupAccepted() throws Exception {
        ActivityHome home = home();
        ApiServer.Group mine = server.groupsOf(me).get(0);
        ApiServer.User other = askedToJoin(mine);
        NotificationsActivity inbox = inbox(home);
        assertTrue(text(rows(inbox).get(0), R.id.row_notification_message).contains("Carla"));
        rows(inbox).get(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        idleUntil("the new member", () -> mine.members.contains(other.id));
        // Answering the request also deletes its notification on the server.
        assertTrue(server.notificationsOf(me).isEmpty());
    }

    @Test
    public void inboxRejectsAnInvitationAndAJoinRequest() throws Exception {
        ActivityHome home = home();
        ApiServer.Group invitation = invitedBy("Ana");
        ApiServer.Group mine = server.groupsOf(me).get(0);
        ApiServer.User other = askedToJoin(mine);
        NotificationsActivity inbox = inbox(home);
        assertEquals(2, rows(inbox).size());
        for (int i = 0; i < 2; i++) {
            // Row 0 is always clicked because each answered row leaves the list.
            rows(inbox).get(0).performClick();
            answer(AlertDialog.BUTTON_NEGATIVE);
            // A fresh local per pass for the lambda: 1 row left after the first rejection, 0 after
            // the second.
            int left = 1 - i;
            idleUntil("the answer", () -> rows(inbox).size() == left);
        }
        // Rejecting the invitation removes me from both the invited and the members lists.
        assertFalse(invitation.invited.contains(me.id) || invitation.members.contains(me.id));
        assertFalse(mine.pending.contains(other.id) || mine.members.contains(other.id));
        assertTrue(server.notificationsOf(me).isEmpty());
    }

    @Test
    public void inboxConflictDeletesTheNotification() throws Exception {
        ActivityHome home = home();
        invitedBy("Bea");
        ApiServer.Group invitation = invitedBy("Ana");
        NotificationsActivity inbox = inbox(home);
        // Taking me off the invited list makes the server refuse the accept; the app then deletes
        // the notification instead.
        invitation.invited.remove(me.id);
        // Row 0 is Ana's invitation, the newer of the two.
        rows(inbox).get(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The server goes from two notifications to one.
        idleUntil("the delete", () -> server.notificationsOf(me).size() == 1);
        assertFalse(invitation.members.contains(me.id));
        idleUntil("Bea's row alone", () -> rows(inbox).size() == 1 && text(rows(inbox).get(0), R.id.row_notification_message).contains("Bea"));
    }

    @Test
    public void inboxConflictOnAJoinRequestDeletesItsRow() throws Exception {
        ActivityHome home = home();
        invitedBy("Bea");
        ApiServer.Group mine = server.groupsOf(me).get(0);
        ApiServer.User other = askedToJoin(mine);
        NotificationsActivity inbox = inbox(home);
        // Removing Carla from pending makes accepting her request a conflict; row 0 is her
        // request, newer than Bea's invitation.
        mine.pending.remove(other.id);
        rows(inbox).get(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        idleUntil("the delete", () -> server.notificationsOf(me).size() == 1);
        idleUntil("Bea's row alone", () -> rows(inbox).size() == 1 && text(rows(inbox).get(0), R.id.row_notification_message).contains("Bea"));
    }

    @Test
    public void anExpiredTokenInTheInboxGoesBackThroughTheSplashToHome() {
        ActivityHome home = home();
        me.token = "renewed" + phone; // the app's token is unknown to the server now: it answers 401
        // The battery exemption granted at the first start: the splash asks for it no more.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        home.findViewById(R.id.nav_alerts).performClick();
        NotificationsActivity inbox = follow(NotificationsActivity.class);
        // The 401 sends the app through the splash, which must close the inbox.
        follow(ActivitySplash.class);
        assertTrue(inbox.isFinishing());
        ActivityHome again = follow(ActivityHome.class);
        // A new Home loads with the user's own group once sign-in is done again.
        idleUntil("Home again", () -> "My group".equals(text(again, R.id.toolbar_title)));
    }

    @Test
    public void inboxClearDeletesAll() throws Exception {
        ActivityHome home = home();
        ApiServer.User owner = server.addUser(34, newPhone(), "Dani", 40.0, -3.0);
        ApiServer.Group theirs = server.groupsOf(owner).get(0);
        server.addToGroup(theirs, me);
        // Removing me from Dani's group leaves a "removed" notification older than Ana's
        // invitation, so it is row 1.
        ServicesFactory.getInstance().getGroupsService().kickOut(new GroupKickOutRequest(owner.token, theirs.id, me.id)).execute();
        invitedBy("Ana");
        NotificationsActivity inbox = inbox(home);
        assertEquals(2, rows(inbox).size());
        assertTrue(text(rows(inbox).get(1), R.id.row_notification_message).contains("removed"));
        // Clearing asks for confirmation before deleting every notification on the server.
        shadowOf(inbox).clickMenuItem(R.id.action_clear);
        answer(AlertDialog.BUTTON_POSITIVE);
        idleUntil("the empty inbox", () -> inbox.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE);
        assertTrue(server.notificationsOf(me).isEmpty());
    }

    @Test
    public void invitationPushPostsNotificationRaisesUnreadAndBadge() {
        List<Integer> badges = launcherBadges();
        ActivityController<ActivityHome> c = startHome();
        ActivityHome home = c.get();
        // A push with param1 "0" posts the invitation notification; the badge value 3 is passed to
        // the launcher unchanged.
        push("param1", "0", "badge", "3");
        Notification n = posted().get(0);
        assertEquals(home.getString(R.string.notification_group_invide_title), title(n));
        assertEquals(home.getString(R.string.notification_group_invide_description), content(n));
        // Home's unread counter counts the push.
        assertEquals("1", text(home, R.id.notifications_number));
        assertEquals(Arrays.asList(3), badges);
        // The inbox clears the counter and the launcher badge; back on Home the next push counts once.
        inbox(home);
        // Opening the inbox hides the counter, and the launcher is sent 0.
        assertEquals(View.GONE, home.findViewById(R.id.notifications_layout).getVisibility());
        assertEquals(Arrays.asList(3, 0), badges);
        // Brings Home back to the foreground; because the inbox cleared the count, the next push
        // shows "1", not "2".
        c.pause().stop().restart().resume();
        push("param1", "0");
        assertEquals("1", text(home, R.id.notifications_number));
    }

    @Test
    public void kickedOutPushPostsItsAlertAndLeavesTheGroup() throws Exception {
        // The user must exist first so they can be put into Dani's group and have it selected
        // before Home starts.
        newMe();
        ApiServer.User owner = server.addUser(34, newPhone(), "Dani", 40.0, -3.0);
        ApiServer.Group theirs = server.groupsOf(owner).get(0);
        theirs.name = "Dani's group";
        server.addToGroup(theirs, me);
        // Home opens on Dani's group, as the next assertion checks.
        me.selectedGroupId = theirs.id;
        ActivityHome home = home();
        assertEquals(theirs.name, text(home, R.id.toolbar_title));
        // The server drops me first; the push that follows names the group in param2 and carries
        // the alert text.
        ServicesFactory.getInstance().getGroupsService().kickOut(new GroupKickOutRequest(owner.token, theirs.id, me.id)).execute();
        push("param1", "6", "param2", theirs.id, "alert", "Dani removed you");
        // The alert text becomes the notification's content under the kicked-out title.
        assertEquals(home.getString(R.string.notification_group_kicked_out_title), title(posted().get(0)));
        assertEquals("Dani removed you", content(posted().get(0)));
        // Home falls back to my own group.
        idleUntil("my own group", () -> "My group".equals(text(home, R.id.toolbar_title)));
    }

    @Test
    public void groupPushesReloadTheGroupTheyName() {
        ActivityHome home = home();
        ApiServer.User owner = server.addUser(34, newPhone(), "Dani", 40.0, -3.0);
        ApiServer.Group theirs = server.groupsOf(owner).get(0);
        theirs.name = "Climbing";
        server.addToGroup(theirs, me);
        // Naming a group in param2 makes Home reload and show it.
        push("param1", "15", "param2", theirs.id);
        idleUntil("the named group", () -> "Climbing".equals(text(home, R.id.toolbar_title)));
        String mine = server.groupsOf(me).get(0).id;
        // The request push names my group and the asking user; Home goes back to my group and
        // posts a moderation notification with the alert text.
        push("param1", "7", "param2", mine, "param3", owner.id, "alert", "Dani wants to join My group");
        assertEquals(home.getString(R.string.notification_moderate_group_title), title(posted().get(0)));
        assertEquals("Dani wants to join My group", content(posted().get(0)));
        idleUntil("my group", () -> "My group".equals(text(home, R.id.toolbar_title)));
    }

    @Test
    public void alertPushesPostTheirText() {
        ActivityHome home = home();
        push("param1", "12", "alert", "Ana arrived at School");
        // Both place-alert pushes use the place-alert title and show their text unchanged.
        assertEquals(app().getString(R.string.place_alert), title(posted().get(0)));
        assertEquals("Ana arrived at School", content(posted().get(0)));
        push("param1", "13", "alert", "Ana left School");
        assertEquals("Ana left School", content(posted().get(0)));
        push("param1", "17", "param2", "someone", "alert", "Ana invited you to Trip");
        assertEquals(app().getString(R.string.notification_group_invide_title), title(posted().get(0)));
        assertEquals("Ana invited you to Trip", content(posted().get(0)));
        // None of these pushes raise Home's unread counter.
        assertEquals(View.GONE, home.findViewById(R.id.notifications_layout).getVisibility());
    }

    @Test
    public void tokenRefreshRegistersThePushToken() {
        home();
        // The refreshed token is sent to the server, which stores it on my record together with
        // the platform.
        Robolectric.buildService(WayoFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        idleUntil("the push token", () -> token.equals(server.findUser(phone).pushToken));
        assertEquals("android", server.findUser(phone).platform);
    }

    /** These two classes read the device clock, which the test moves: System.currentTimeMillis is the looper's clock in them. */
    @Test
    @Config(instrumentedPackages = {"com.app.wayo.services.LocationService", "com.app.wayo.services.firebase.WayoFirebaseMessagingService"})
    public void locateMePushUploadsForTheAskedSecondsThenStops() {
        ActivityController<ActivityHome> c = startHome();
        // Home goes to the background before the push arrives.
        c.pause().stop();
        // Drains the services already started, so deliverServiceStarts below handles only the ones
        // the push causes.
        while (shadowOf(app()).getNextStartedService() != null) {
        }
        int before = me.history.size();
        // The device has been up longer than the upload interval.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        // Asks for 60 seconds of uploads.
        push("param1", "19", "param2", "60");
        deliverServiceStarts();
        shadowOf(Looper.getMainLooper()).idle();
        fix(40.01, -3.0);
        // The first fix after the push is uploaded.
        idleUntil("the first upload", () -> me.history.size() == before + 1);
        // 30 s later the second fix is uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        fix(40.02, -3.0);
        idleUntil("the second upload", () -> me.history.size() == before + 2);
        // 61 s after the push the asked 60 s are over, so neither this fix nor the one 15 s later
        // is uploaded.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        fix(40.03, -3.0);
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        fix(40.04, -3.0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, me.history.size());
        // The server keeps the last uploaded point, 40.02.
        assertEquals(40.02, me.lastPosition.latitude, 1e-9);
        // The service stops itself when the time is up.
        assertTrue(shadowOf(locationService()).isStoppedBySelf());
    }

    /** Two locate-me starts, then the system destroys the service before its client has connected. */
    @Test
    public void destroyedLocationServiceListensNoMore() {
        // A follow request asking for 60000 ms.
        Intent follow = new Intent(app(), LocationService.class).putExtra(LocationServiceIntent.PARAM_TYPE, LocationServiceIntent.Type.FOLLOW).putExtra(LocationServiceIntent.PARAM_TIME, 60000);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        service.onStartCommand(follow, 0, 1);
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Keeps the phone-state listener the first start registered.
        MyPhoneStateListener first = (MyPhoneStateListener) shadowOf(tm).getListener();
        // A second start with its own start id before the destroy.
        service.onStartCommand(follow, 0, 2);
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        // A signal change after the destroy must not reach the first listener.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // The listener's field is still 0, so the change was not delivered.
        assertEquals(0, first.gsmSignalStrength);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // No location listeners remain registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = {"com.app.wayo.services.LocationService", "com.app.wayo.services.firebase.WayoFirebaseMessagingService"})
    public void locateMeTakesAWakeLockWhileDozingOncePerInterval() {
        ActivityController<ActivityHome> c = startHome();
        c.pause().stop();
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // The device is dozing when the push comes.
        shadowOf(pm).setIsDeviceIdleMode(true);
        // The device has been up longer than the wake-up interval.
        shadowOf(Looper.getMainLooper()).idleFor(301, TimeUnit.SECONDS);
        push("param1", "19", "param2", "60");
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A push while dozing takes a wake lock.
        assertTrue(first.isHeld());
        push("param1", "19", "param2", "60");
        // A second push in the same interval takes no new lock.
        assertSame(first, ShadowPowerManager.getLatestWakeLock());
        shadowOf(Looper.getMainLooper()).idleFor(301, TimeUnit.SECONDS);
        // After 301 s the first lock has been released.
        assertFalse(first.isHeld());
        push("param1", "19", "param2", "60");
        // A push in the next interval takes a new lock, which is held.
        assertTrue(ShadowPowerManager.getLatestWakeLock() != first && ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void dozeChangeIsHeard() {
        PowerManager pm = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // Entering doze must reach the app's idle receiver.
        shadowOf(pm).setIsDeviceIdleMode(true);
        shadowOf(Looper.getMainLooper()).idle();
        boolean heard = false;
        // The receiver logs the change under the DeviceIdleReceiver tag; any entry with the
        // expected text is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceIdleReceiver")) {
            heard |= item.msg.equals("Idle change, is device idle mode: true");
        }
        assertTrue(heard);
    }
}
