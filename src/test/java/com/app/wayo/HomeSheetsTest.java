/*
 * Robolectric tests that drive ActivityHome against the local HTTP ApiServer. Each test seeds
 * users, groups, history, SOS and share links on the server, signs in, and waits until Home shows
 * its map and member list. It then clicks views and polls with idleUntil until the UI reflects the
 * server data. Tests share the me and ana fields with the helpers, and some change static
 * ApiServer settings that they restore in finally blocks. call posts JSON to the server as another
 * member's app would, and addHistory appends positions straight into a user's history.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.screens.group_management.GroupGestionActivity;
import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.notifictions.NotificationsActivity;
import com.app.wayo.screens.places.PlacesActivity;
import com.app.wayo.screens.profile.EditProfileActivity;
import com.app.wayo.screens.searchgroup.SearchGroupsActivity;
import com.app.wayo.screens.settings.SettingsActivity;
import com.app.wayo.screens.sharedposition.SharePositionActivity;
import com.app.wayo.screens.sos.SosDialog;
import com.app.wayo.screens.sosconfig.SosSettingsActivity;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.ApiServer;

/**
 * server, newPhone, idleUntil, text, signedIn, gpsFix, launch and follow are inherited from
 * AppTestCase.
 */
public class HomeSheetsTest extends AppTestCase {
    /**
     * Has no zone or offset, so the same pattern formats both the local and the UTC timestamps in
     * addHistory.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Set by each test or by homeWithAna before signing in; helpers such as openAnaDetail rely on
     * ana being the second member row.
     */
    private ApiServer.User me, ana;

    /**
     * Opening the history is asynchronous, so the test waits for the range seekbar to become
     * visible before it checks markers.
     */
    @Test
    public void historyOfTheDayDrawsItsStopsAndTheTimeLineMovesItsMarker() {
        ActivityHome home = homeWithAna();
        // Stop i falls at minute i and latitude 40.01 + i*0.001, so the stops are 40.011 at 00:01,
        // 40.012 at 00:02 and 40.013 at 00:03.
        for (int i = 1; i <= 3; i++) {
            addHistory(ana, 40.01 + i * 0.001, -3.0, LocalDateTime.now().withHour(0).withMinute(i));
        }
        openAnaDetail(home);
        home.findViewById(R.id.map_detail_bottom_sheet_historic).performClick();
        idleUntil("the history", () -> home.findViewById(R.id.detail_historic_range_seekbar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.historic_bottom_sheet_layout).getVisibility());
        // The day's four stops (three seeded, Ana's start) and the history marker replace the member markers.
        assertEquals(4, visibleMarkers(home).stream().filter(m -> m.getZIndex() != 10).count());

        // Scrolling the time-line to 00:02 moves the history marker to the stop of that minute.
        RecyclerView timeLine = home.findViewById(R.id.detail_historic_time_pager);
        // Integer math multiplies before dividing: if dpToPx returns 9 px, the scroll is 9*4/3 =
        // 12 px.
        timeLine.scrollBy(ViewUtils.dpToPx(home, 9.0) * 4 / 3, 0);
        idleUntil("the time label", () -> "00:02".equals(text(root(home), R.id.detail_historic_range_current_value)));
        // For 00:02, i = 2 gives 40.01 + 0.002 = 40.012; the 1e-9 tolerance absorbs double
        // rounding in that sum.
        assertTrue(visibleMarkers(home).stream().filter(m -> m.getZIndex() == 10)
                .anyMatch(m -> Math.abs(m.getPosition().latitude - 40.012) < 1e-9));
    }

    /**
     * All seeded history is today's, so picking yesterday must load an empty day.
     */
    @Test
    public void aDayWithNoHistoryShowsTheNoDataPanel() {
        ActivityHome home = homeWithAna();
        openAnaDetail(home);
        home.findViewById(R.id.map_detail_bottom_sheet_historic).performClick();
        idleUntil("the history", () -> home.findViewById(R.id.detail_historic_range_seekbar).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.historic_change_date_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePickerDialog months are zero-based, hence the -1; for example, March (3) is passed
        // as 2.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the no-data panel", () -> home.findViewById(R.id.detail_historic_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.detail_historic_seekbar_layout).getVisibility());
        // With no data, no marker at all stays visible, neither stops nor member markers.
        assertTrue(visibleMarkers(home).isEmpty());
    }

    @Test
    public void withNoFreeHistoryDaysAnUnpaidUserGetsThePremiumPopup() {
        // This static setting is shared by every test, so the finally block puts it back to 1 even
        // when an assertion fails.
        ApiServer.FREE_HISTORICAL_DAYS = 0;
        try {
            ActivityHome home = homeWithAna();
            openAnaDetail(home);
            home.findViewById(R.id.map_detail_bottom_sheet_historic).performClick();
            idleUntil("the premium popup", () -> shownDialog(home) instanceof PremiumPopUp);
            // The popup replaces the history sheet, which must stay hidden.
            assertEquals(View.GONE, home.findViewById(R.id.historic_bottom_sheet_layout).getVisibility());
        } finally {
            ApiServer.FREE_HISTORICAL_DAYS = 1;
        }
    }

    @Test
    public void theSpeedBadgeOpensTheSensorsWithTheWeatherThere() {
        ActivityHome home = homeWithAna();
        openAnaDetail(home);
        home.findViewById(R.id.km_layout).performClick();
        RecyclerView sensors = home.findViewById(R.id.sensor_bottom_sheet_list);
        // The weather stand-in's values at 40.01,-3: 13.8 degrees, 1016 hPa, wind 9.02 m/s.
        idleUntil("the weather rows", () -> "13 º C".equals(sensorValue(sensors, home.getString(R.string.telemetry_temperature))));
        assertEquals(View.VISIBLE, home.findViewById(R.id.sensor_bottom_sheet_layout).getVisibility());
        // 1016 hPa divided by 10 gives the 101.6 kPa shown.
        assertEquals("101.6 kPa", sensorValue(sensors, home.getString(R.string.telemetry_pressure)));
        assertEquals("40.01", sensorValue(sensors, home.getString(R.string.telemetry_latitude)));
        assertEquals("650 m", sensorValue(sensors, home.getString(R.string.telemetry_altimeter)));
        // Speed 12 and altitude 650 are the values seeded on Ana's last position in homeWithAna.
        assertEquals("12 Km/h", sensorValue(sensors, home.getString(R.string.telemetry_velocity)));
        // sensorValue only reads rows that are laid out, so the list scrolls to position 8 first;
        // wind 9.02 m/s times 3.6 is 32.472, shown as 32.47.
        sensors.scrollToPosition(8);
        idleUntil("the wind row", () -> "32.47 Km/h".equals(sensorValue(sensors, home.getString(R.string.telemetry_wind))));
    }

    @Test
    public void theGroupSwitcherListsMyGroupsSetsVisibilityAndSwitches() {
        String phone = newPhone();
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ana = server.addUser(34, newPhone(), "Ana", 40.01, -3.0);
        ApiServer.Group mine = server.groupsOf(me).get(0), alpha = server.groupsOf(ana).get(0);
        alpha.name = "Alpha friends";
        server.addToGroup(alpha, me);
        ActivityHome home = signInToHome(phone, 1);

        home.findViewById(R.id.toolbar_selector).performClick();
        RecyclerView groups = home.findViewById(R.id.toolbar_selector_list);
        idleUntil("the groups list", () -> groups.getChildCount() > 0);
        // Alpha friends comes first and My group second, and the lines below rely on that order.
        assertEquals(2, groups.getAdapter().getItemCount());
        View first = groups.findViewHolderForAdapterPosition(0).itemView, second = groups.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Alpha friends", text(first, R.id.group_selector_name));
        assertEquals("My group", text(second, R.id.group_selector_name));

        // The eye hides me in my own group on the server.
        second.findViewById(R.id.group_selector_visibility_button).performClick();
        // Polls the server's visibility map rather than the UI, so the test only passes once the
        // request has reached the server.
        idleUntil("hidden on the server", () -> Boolean.FALSE.equals(mine.visible.get(me.id)));

        first.performClick();
        idleUntil("the switch", () -> "Alpha friends".equals(text(root(home), R.id.toolbar_title)));
        // The switch must also persist as my selected group on the server, not only in the toolbar
        // title.
        assertEquals(alpha.id, me.selectedGroupId);
        assertEquals("Alpha friends", text(root(home), R.id.navigation_drawer_group_name));

        home.findViewById(R.id.toolbar_selector).performClick();
        home.findViewById(R.id.toolbar_selector_create_new_group).performClick();
        // Create new group is started for a result, so the check reads the for-result queue.
        assertEquals(NewGroupActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theDrawerShowsMeAndEachItemOpensItsScreen() throws Exception {
        String phone = newPhone();
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ana = server.addUser(34, newPhone(), "Ana", 40.01, -3.0);
        // Ana joins my group, so Home waits for 2 members and the drawer counter shows (2).
        server.addToGroup(server.groupsOf(me).get(0), ana);
        // Ana invites me to a group of hers: one unread notification.
        call(ana, "Group/Create", "{\"Name\":\"Hikers\",\"Users\":[\"" + phone + "\"]}");
        ActivityHome home = signInToHome(phone, 2);

        navigationButton(home).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides as frames are drawn: step the clock and scroll as drawing would.
        idleUntil("the drawer", () -> {
            // Each poll moves the main looper 16 ms, about one frame, before computeScroll
            // advances the drawer's slide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals("Me", text(root(home), R.id.navigation_drawer_user_name));
        assertEquals("My group", text(root(home), R.id.navigation_drawer_group_name));
        assertEquals("(2)", text(root(home), R.id.navigation_drawer_group_members_number));
        assertEquals("1", text(root(home), R.id.notifications_number));

        // The login answer's PremiumFunctionalities ask premium for neither sharing nor SOS.
        Object[][] items = {{R.id.nav_edit_profile, EditProfileActivity.class}, {R.id.nav_places, PlacesActivity.class},
                {R.id.nav_group, GroupGestionActivity.class}, {R.id.nav_share_position, SharePositionActivity.class},
                {R.id.nav_search, SearchGroupsActivity.class}, {R.id.nav_credits, SubscriptionActivity.class},
                {R.id.nav_sos, SosSettingsActivity.class}, {R.id.nav_settings, SettingsActivity.class},
                {R.id.nav_alerts, NotificationsActivity.class}};
        // getNextStartedActivity pops the oldest started intent, so each click is checked against
        // its own intent; a click that starts nothing yields null and fails the test.
        for (Object[] item : items) {
            home.findViewById((Integer) item[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
        }
        // Checked after every item has been clicked.
        assertEquals(View.GONE, home.findViewById(R.id.notifications_layout).getVisibility());
        assertFalse(shownDialog(home) instanceof PremiumPopUp);
    }

    @Test
    public void theTimerChipsComeFromTheServerAndOpenTheirScreens() throws Exception {
        String phone = newPhone();
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ana = server.addUser(34, newPhone(), "Ana", 40.01, -3.0);
        server.addToGroup(server.groupsOf(me).get(0), ana);
        // Ana, with me as her SOS contact, sends an SOS; I send one; I share my position for 24 h.
        // The SOSes last 50 minutes: the sheets' animations move Robolectric's clock on by minutes.
        call(ana, "User/SetSOSContacts", "{\"UsersIds\":[\"" + me.id + "\"]}");
        // Only the two SendSOS calls use 50 minutes; the finally block restores 5 for the other
        // tests.
        ApiServer.SOS_MINUTES = 50;
        try {
            call(ana, "User/SendSOS", "{\"UsersIds\":[\"" + me.id + "\"]}");
            call(me, "User/SendSOS", "{\"UsersIds\":[\"" + ana.id + "\"]}");
        } finally {
            ApiServer.SOS_MINUTES = 5;
        }
        // The id returned by the generate call is the one the activate call needs.
        String link = call(me, "User/GenerateSharePositionLink", "{\"DurationType\":6}").get("SharePositionId").getAsString();
        call(me, "User/ActivateSharePositionLink", "{\"SharePositionId\":\"" + link + "\"}");
        ActivityHome home = signInToHome(phone, 2);

        RecyclerView chips = home.findViewById(R.id.timer_avatar_scrollview);
        // One chip for my share link, one for my SOS and one for Ana's; the clicks below take them
        // as share, mine and Ana's at positions 0, 1 and 2.
        idleUntil("three chips", () -> chips.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            // Accepts either a two-by-two digit time or the > 1h label.
            assertTrue(text(chips.getChildAt(i), R.id.timer_text).matches("\\d\\d:\\d\\d|> 1h"));
        }

        // Ana's SOS chip opens her sheet under a red toolbar.
        chip(chips, 2).findViewById(R.id.content).performClick();
        // Read right after the click and before any idle, so the red background has to be set
        // synchronously.
        assertEquals(home.getColor(R.color.red), ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor());
        idleUntil("Ana's sheet", () -> home.findViewById(R.id.detail_bottom_sheet_layout).getVisibility() == View.VISIBLE);
        assertEquals("Ana", text(root(home), R.id.toolbar_title));

        chip(chips, 0).findViewById(R.id.content).performClick();
        ShadowActivity.IntentForResult share = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SharePositionActivity.class.getName(), share.intent.getComponent().getClassName());
        // The request code lets ActivityHome tell this result apart from the others.
        assertEquals(ActivityHome.SHARE_POSITION_LINK_REQUEST, share.requestCode);

        chip(chips, 1).findViewById(R.id.content).performClick();
        // SosDialog is found among the fragments, not through ShadowDialog.
        idleUntil("the SOS dialog", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SosDialog));
    }

    // ---- helpers ----

    /** The chip at a position, once the row has laid it out again. */
    private static View chip(RecyclerView chips, int position) {
        // findViewHolderForAdapterPosition returns null until the row has laid that position out,
        // so the lookup is repeated only after the wait.
        idleUntil("chip " + position, () -> chips.findViewHolderForAdapterPosition(position) != null);
        return chips.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Me at 40,-3 with Ana (Android, 12 km/h, 650 m) 1 km north in my group, signed in and on Home with the list filled. */
    private ActivityHome homeWithAna() {
        String phone = newPhone();
        me = server.addUser(34, phone, "Me", 40.0, -3.0);
        ana = server.addUser(34, newPhone(), "Ana", 40.01, -3.0);
        // Seeds the values that theSpeedBadge test expects in the 12 Km/h and 650 m rows.
        ana.lastPosition.speed = 12;
        ana.lastPosition.altitude = 650;
        server.addToGroup(server.groupsOf(me).get(0), ana);
        return signInToHome(phone, 2);
    }

    /** Signs the stored phone in at 40,-3 and waits for Home with its member list of the given size. */
    private ActivityHome signInToHome(String phone, int members) {
        // Stores a signed-in session for the phone, so launching goes straight to Home without the
        // login screens.
        signedIn(34, phone);
        // The system keeps a sticky battery broadcast.
        gpsFix(40.0, -3.0);
        launch();
        // follow returns the ActivityHome instance that the launch led to.
        ActivityHome home = follow(ActivityHome.class);
        RecyclerView list = home.findViewById(R.id.users_list);
        // Waits for the map, the adapter, the expected member count and a laid-out last row, so
        // callers can click any row at once.
        idleUntil("the members list", () -> map(home) != null && list.getAdapter() != null && list.getAdapter().getItemCount() == members
                && list.findViewHolderForAdapterPosition(members - 1) != null);
        return home;
    }

    private static GoogleMap map(ActivityHome home) {
        SupportMapFragment f = (SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map);
        // The fragment can still be missing early on, so map returns null then and the waiting
        // condition keeps polling.
        return f == null ? null : f.getMap();
    }

    /** Taps Ana's row twice, as a user opens her detail sheet. */
    private void openAnaDetail(ActivityHome home) {
        RecyclerView list = home.findViewById(R.id.users_list);
        // The first tap selects Ana; the holder is fetched again after idling because the list may
        // rebind the row before the second tap opens her sheet.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil("Ana selected", () -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil("Ana's sheet", () -> home.findViewById(R.id.detail_bottom_sheet_layout).getVisibility() == View.VISIBLE);
    }

    private static View root(ActivityHome home) {
        return home.getWindow().getDecorView();
    }

    /**
     * Matches a title among the child views currently attached, so a row that is scrolled out
     * gives null rather than failing.
     */
    private static String sensorValue(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a sensor_title view are skipped before their text is compared.
            if (row.findViewById(R.id.sensor_title) != null && title.equals(text(row, R.id.sensor_title))) {
                return text(row, R.id.sensor_value);
            }
        }
        return null;
    }

    private static List<Marker> visibleMarkers(ActivityHome home) {
        // Filtering on isVisible matters because hidden markers are still on the map.
        return map(home).getMarkers().stream().filter(Marker::isVisible).collect(Collectors.toList());
    }

    /** The toolbar's navigation (drawer) button. */
    private static View navigationButton(ActivityHome home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Returns the first ImageButton child of the toolbar, or null if it has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** A call another member's app makes to the server. */
    private static JsonObject call(ApiServer.User as, String path, String json) throws Exception {
        // The token is added to the JSON body, so the server treats the request as coming from
        // that user.
        JsonObject body = new JsonParser().parse(json).getAsJsonObject();
        body.addProperty("AuthToken", as.token);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 status fails the test at once instead of leaving the test to poll for a change
        // that never comes.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty answer gives null, so only calls whose answer has a body can be read, as
            // the share-link id is.
            return answer.isEmpty() ? null : new JsonParser().parse(answer).getAsJsonObject();
        }
    }

    private static void addHistory(ApiServer.User u, double lat, double lon, LocalDateTime local) {
        ApiServer.Position p = new ApiServer.Position();
        p.userId = u.id;
        p.latitude = lat;
        p.longitude = lon;
        p.dateLocal = local.format(DATE);
        // The same wall-clock time is converted from the system zone to UTC, so date and dateLocal
        // differ by the machine's offset.
        p.date = local.atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().format(DATE);
        u.history.add(p);
    }
}
