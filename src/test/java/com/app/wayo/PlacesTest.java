/*
 * Robolectric tests of the places screens against the stub API server: the list, creating a place
 * through search with a radius, editing by tapping the map, deleting, the premium popup on a 402,
 * leaving a screen without a point, recreation, closing without signed-in data, member alert
 * switches and the place sheet opened from a marker. Each test calls user() first, which fills the
 * `me` and `group` fields and signs in; home() and the other helpers then open screens and poll
 * with idleUntil. Tests change the server's user, group and place objects directly and check them
 * after UI actions. DeviceGeocoder stands in for the platform geocoder with the static answer that
 * geocode() sets; geocode() also runs the queued geocoder service starts by hand.
 */
package com.app.wayo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.wayo.components.popups.DeletePlacePopUp;
import com.app.wayo.components.popups.PlaceCreatedPopup;
import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.places.AddPlaceActivity;
import com.app.wayo.screens.places.GeocoderIntentService;
import com.app.wayo.screens.places.PlacesActivity;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.utils.GlobalDataManager;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import stubserver.ApiServer;

/**
 * Installs DeviceGeocoder for every test in the class.
 */
@Config(shadows = PlacesTest.DeviceGeocoder.class)
public class PlacesTest extends AppTestCase {

    /**
     * Set by user(); tests change fields such as premium directly on this record.
     */
    private ApiServer.User me;
    /**
     * The user's own group, the first one the server lists for them; new places and alerts are
     * checked here.
     */
    private ApiServer.Group group;

    @Test
    public void placesListShowsTheGroupPlacesAndAMembersPlaceOpensReadOnly() {
        user();
        ApiServer.User other = server.addUser(34, newPhone(), "Bea", 40.001, -3.001);
        server.addToGroup(group, other);
        // The place belongs to another member, so it opens read-only for me.
        place(group, other, "Gym", "Calle Sol 2", 40.01, -3.01, 700);
        PlacesActivity list = openPlaces(home());

        RecyclerView rows = list.findViewById(R.id.places_list);
        // The empty-list image is hidden when the group has places.
        assertEquals(View.GONE, list.findViewById(R.id.empty_list_imv).getVisibility());
        assertEquals("Gym", text(row(rows, 0), R.id.row_place_name));
        assertEquals("Calle Sol 2", text(row(rows, 0), R.id.row_place_address));

        list.findViewById(R.id.places_add_fab).performClick();
        // Without premium, the add button shows the premium popup instead of opening the editor.
        assertTrue(waitDialog(list) instanceof PremiumPopUp);

        row(rows, 0).performClick();
        AddPlaceActivity view = follow(AddPlaceActivity.class);
        assertEquals("Gym", text(view, R.id.toolbar_title));
        // Read-only view: the confirm button is hidden and the name field is disabled.
        assertEquals(View.GONE, view.findViewById(R.id.add_place_confirm_button).getVisibility());
        assertFalse(view.findViewById(R.id.activity_add_place_name).isEnabled());
    }

    @Test
    public void premiumUserCreatesAPlaceFoundBySearchWithTheChosenRadius() {
        user();
        // A random suffix keeps the place id unique across runs.
        Places.add("retiro-" + UUID.randomUUID(), "Retiro Park", "Plaza Independencia 7, Madrid", 40.4153, -3.6845);
        PlacesActivity list = openPlaces(subscribed(home()));
        list.findViewById(R.id.places_add_fab).performClick();
        AddPlaceActivity add = follow(AddPlaceActivity.class);
        GoogleMap map = map(add);

        AutoCompleteTextView search = add.findViewById(R.id.search_edit_text);
        search.setText("retiro");
        idleUntil("the search suggestions", () -> search.getAdapter().getCount() > 0);
        search.showDropDown(); // the host window has no focus, so the field does not open its list itself
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        idleUntil("the suggestion rows", () -> suggestions.getChildCount() > 0);
        // A suggestion shows the name and address joined by ", ".
        assertEquals("Retiro Park, Plaza Independencia 7, Madrid", ((TextView) suggestions.getChildAt(0)).getText().toString());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        // Choosing the suggestion puts its address in the toolbar subtitle and a marker on the
        // map.
        idleUntil("the found place on the map", () -> "Plaza Independencia 7, Madrid".equals(text(add, R.id.toolbar_subtitle)));
        assertEquals(40.4153, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        ((SeekBar) add.findViewById(R.id.seek_bar_distance)).setProgress(5);
        assertEquals(" 1.0km", text(add, R.id.value));
        assertEquals(1000, map.getCircles().get(0).getRadius(), 0.1);
        ((EditText) add.findViewById(R.id.activity_add_place_name)).setText("Park");
        add.findViewById(R.id.add_place_confirm_button).performClick();

        DialogFragment created = waitDialog(add);
        assertTrue(created instanceof PlaceCreatedPopup);
        ApiServer.Place p = group.places.get(0);
        assertEquals("Park", p.name);
        assertEquals("Plaza Independencia 7, Madrid", p.address);
        assertEquals(-3.6845, p.longitude, 1e-6);
        assertEquals(1000, p.radius);
        // The positive button of the created popup closes the editor.
        created.getView().findViewById(R.id.popup_positive_button).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void ownerEditsAPlaceByTappingTheMap() {
        user();
        ApiServer.Place p = place(group, me, "Home", "Old street 1", 40.01, -3.01, 800);
        AddPlaceActivity edit = openOwnPlace();
        GoogleMap map = map(edit);

        // Calls the map's click listener directly, as a tap at that point would.
        map.getOnMapClickListener().onMapClick(new LatLng(40.02, -3.02));
        // The tap's reverse lookup is answered with this line once the geocoder service runs.
        geocode("Calle Mayor 1");
        idleUntil("the address of the tapped point", () -> "Calle Mayor 1".equals(text(edit, R.id.toolbar_subtitle)));
        ((EditText) edit.findViewById(R.id.activity_add_place_name)).setText("Office");
        edit.findViewById(R.id.add_place_confirm_button).performClick();

        idleUntil("the edit to be saved", edit::isFinishing);
        assertEquals("Office", p.name);
        assertEquals("Calle Mayor 1", p.address);
        assertEquals(40.02, p.latitude, 1e-6);
        // The radius keeps its earlier value of 800, since only the point and name changed.
        assertEquals(800, p.radius);
    }

    @Test
    public void ownerDeletesAPlaceFromTheMenu() {
        user();
        place(group, me, "Home", "Old street 1", 40.01, -3.01, 500);
        AddPlaceActivity edit = openOwnPlace();

        // Delete asks for confirmation before the place is removed on the server.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        DialogFragment confirm = waitDialog(edit);
        assertTrue(confirm instanceof DeletePlacePopUp);
        confirm.getView().findViewById(R.id.popup_positive_button).performClick();

        idleUntil("the place to be deleted", edit::isFinishing);
        assertTrue(group.places.isEmpty());
    }

    @Test
    public void createAnswered402ShowsThePremiumPopup() {
        user();
        ActivityHome home = subscribed(home());
        RecyclerView users = home.findViewById(R.id.users_list);
        row(users, 0).performClick();
        row(users, 0).performClick();
        home.findViewById(R.id.map_myself_bottom_sheet_add_place).performClick();
        AddPlaceActivity add = follow(AddPlaceActivity.class);
        // The editor starts with a single marker at my position.
        idleUntil("the marker at my position", () -> map(add).getMarkers().size() == 1);
        me.premium = false; // the subscription ended on the server after the login

        ((EditText) add.findViewById(R.id.activity_add_place_name)).setText("Park");
        add.findViewById(R.id.add_place_confirm_button).performClick();

        // The server's 402 shows the premium popup; nothing is saved and the editor stays open.
        assertTrue(waitDialog(add) instanceof PremiumPopUp);
        assertTrue(group.places.isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aNewPlaceWithNoPointOnTheMapLeavesBackFree() {
        user();
        PlacesActivity list = openPlaces(subscribed(home()));
        // The device has no known position: the new place starts with no marker.
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Clears the last known fix of every provider.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, null);
        }
        list.findViewById(R.id.places_add_fab).performClick();
        AddPlaceActivity add = follow(AddPlaceActivity.class);
        map(add);
        ((EditText) add.findViewById(R.id.activity_add_place_name)).setText("Park");
        add.findViewById(R.id.add_place_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming with no point leaves the progress bar hidden.
        assertEquals(View.GONE, add.findViewById(R.id.pgb).getVisibility());
        add.onBackPressed();
        // Back still closes the editor, and no place was saved.
        assertTrue(add.isFinishing());
        assertTrue(group.places.isEmpty());
    }

    @Test
    public void aTurnedPlaceScreenShowsThePlaceAgain() {
        user();
        place(group, me, "Home", "Old street 1", 40.01, -3.01, 500);
        PlacesActivity list = openPlaces(home());
        row(list.findViewById(R.id.places_list), 0).performClick();
        ActivityController<AddPlaceActivity> edit = followController(AddPlaceActivity.class);
        idleUntil("the place on the map", () -> map(edit.get()).getMarkers().size() == 1);

        // Recreation rebuilds the activity; the marker and the name must come back.
        edit.recreate();
        idleUntil("the place on the map again", () -> map(edit.get()).getMarkers().size() == 1);
        assertEquals("Home", text(edit.get(), R.id.activity_add_place_name));
    }

    @Test
    public void thePlacesScreenWithNoSignedInDataCloses() {
        // No user() here, so there is no signed-in data and the screen finishes during setup.
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class).setup().get();
        assertTrue(places.isFinishing());
    }

    @Test
    public void alertSwitchesInAMembersSheetSetTheServerAlert() {
        user();
        ApiServer.User other = server.addUser(34, newPhone(), "Bea", 40.001, -3.001);
        server.addToGroup(group, other);
        ApiServer.Place p = place(group, me, "School", "Calle Luna 3", 40.01, -3.01, 500);
        ActivityHome home = home();
        RecyclerView users = home.findViewById(R.id.users_list);
        // Row 1 is Bea, the other member.
        row(users, 1).performClick();
        row(users, 1).performClick();

        RecyclerView alerts = home.findViewById(R.id.map_detail_bottom_sheet_alert_list);
        assertEquals("School", text(row(alerts, 0), R.id.map_detail_bottom_sheet_list_alert_name));
        row(alerts, 0).findViewById(R.id.map_detail_bottom_sheet_list_alert_enter).performClick();
        // The enter switch creates a single alert on the server.
        idleUntil("the enter alert", () -> me.alerts.size() == 1);
        row(alerts, 0).findViewById(R.id.map_detail_bottom_sheet_list_alert_exit).performClick();
        // The exit switch updates that same alert instead of adding a second one.
        idleUntil("the exit alert", () -> me.alerts.size() == 1 && me.alerts.get(0).get("Exit").getAsBoolean());

        JsonObject a = me.alerts.get(0);
        assertEquals(p.id, a.get("PlaceId").getAsString());
        assertEquals(other.id, a.get("UserId").getAsString());
        // Enter stays on after exit is turned on.
        assertTrue(a.get("Enter").getAsBoolean());
    }

    @Test
    public void placeMarkerOpensThePlaceSheet() {
        user();
        place(group, me, "Work", "Gran Via 10", 40.01, -3.0, 500);
        ActivityHome home = home();
        GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Marker marker = null;
        for (Marker m : map.getMarkers()) {
            // Finds the place marker by latitude, apart from any other markers.
            if (Math.abs(m.getPosition().latitude - 40.01) < 1e-6) {
                marker = m;
            }
        }

        // The listener returns true, consuming the click.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker));
        assertEquals("Work", text(home, R.id.toolbar_title));
        assertEquals("Gran Via 10", text(home, R.id.place_detail_bottom_sheet_address));
        // 0.01 degrees of latitude from 40.0 to 40.01 is about 1.11 km, shown as "1.1km".
        assertTrue(text(home, R.id.place_detail_bottom_sheet_from_you_tev).contains("1.1km"));
        idleUntil("the route times", () -> !text(home, R.id.place_detail_bottom_sheet_list_navigation_walk_time).isEmpty());
        RecyclerView members = home.findViewById(R.id.map_place_bottom_sheet_members_list);
        assertEquals(1, members.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** A user (not premium) with their own group, signed in on this device, at 40,-3 with a GPS fix there. */
    private void user() {
        String phone = newPhone();
        me = server.addUser(34, phone, "Ana", 40.0, -3.0);
        group = server.groupsOf(me).get(0);
        signedIn(34, phone);
        gpsFix(40.0, -3.0);
    }

    private static ActivityHome home() {
        // Static so that tests which set up nothing can use it; the user from user() must already
        // exist.
        launch();
        ActivityHome home = follow(ActivityHome.class);
        // Home is ready once the map fragment exists and the users list has an adapter.
        idleUntil("the map", () -> home.getSupportFragmentManager().findFragmentById(R.id.map) != null
                && ((RecyclerView) home.findViewById(R.id.users_list)).getAdapter() != null);
        return home;
    }

    /** Buys a subscription on the subscription screen; the paid purchase comes from the test, as the store would give it. */
    private ActivityHome subscribed(ActivityHome home) {
        home.findViewById(R.id.nav_credits).performClick();
        SubscriptionActivity shop = follow(SubscriptionActivity.class);
        try {
            // JSONException from the purchase's JSON is rethrown as AssertionError so the helper
            // needs no throws clause.
            shop.onFinishPurchase(new Purchase("{\"productId\":\"wayo_subscription_1\",\"autoRenewing\":true}", "signature"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // Waits for both the server's premium flag and the app's local copy.
        idleUntil("the subscription", () -> me.premium && GlobalDataManager.getInstance(home).getGlobalData().isPremium());
        shop.finish();
        return home;
    }

    private static PlacesActivity openPlaces(ActivityHome home) {
        home.findViewById(R.id.nav_places).performClick();
        return follow(PlacesActivity.class);
    }

    private AddPlaceActivity openOwnPlace() {
        PlacesActivity list = openPlaces(home());
        row(list.findViewById(R.id.places_list), 0).performClick();
        AddPlaceActivity edit = follow(AddPlaceActivity.class);
        idleUntil("the place on the map", () -> map(edit).getMarkers().size() == 1);
        return edit;
    }

    private static GoogleMap map(AddPlaceActivity a) {
        // Runs pending work first so the map fragment has been added.
        shadowOf(Looper.getMainLooper()).idle();
        // The map fragment lives in the framework FragmentManager under the tag "map_fragment",
        // not the support one.
        return ((MapFragment) a.getFragmentManager().findFragmentByTag("map_fragment")).getMap();
    }

    private static View row(RecyclerView list, int position) {
        // Only rows laid out on screen are found; the wait ends once the one at this position
        // exists.
        idleUntil("row " + position, () -> list.getLayoutManager() != null
                && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static DialogFragment waitDialog(android.support.v4.app.FragmentActivity a) {
        // Waits until the dialog's view exists, so its buttons can be clicked.
        idleUntil("a dialog", () -> shownDialog(a) != null && shownDialog(a).getView() != null);
        return shownDialog(a);
    }

    /** The platform geocoder answers this address line, and the geocoding starts the app asked for run. */
    private static void geocode(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality("Madrid");
        // The answer is set before the service runs so the lookup gets it.
        DeviceGeocoder.answer = Collections.singletonList(address);
        Intent i;
        // Drains every started service, running only the geocoder ones; other starts are
        // discarded.
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(GeocoderIntentService.class.getName())) {
                Robolectric.buildService(GeocoderIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** The device's geocoder: answers every reverse lookup with the address the test gave. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Starts empty; geocode() replaces it, and every later lookup returns it.
         */
        static volatile List<Address> answer = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reports the geocoder as available.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults.
            return answer;
        }
    }
}
