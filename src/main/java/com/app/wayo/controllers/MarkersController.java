/*
 * Keeps the map markers for the current user, for other users by id, for places by id, for one
 * historic position and for a list of historic stop dots, and moves, restyles or hides them as
 * data arrives. Avatar markers start with the default avatar bitmap and are restyled
 * asynchronously when Picasso loads into a MarkerImageTarget. followingMarker makes every update
 * of that marker call onFollowMarker with its new position. greenMarker and greenUser hold the
 * selected user, shown ACTIVE until unselected. Showing historic stops hides user markers, and
 * removeHistoricMarkers can show them again.
 */
package com.app.wayo.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.app.wayo.R;
import com.app.wayo.components.map.MarkerImageTarget;
import com.app.wayo.components.map.MarkerType;
import com.app.wayo.components.map.MarkersProtection;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.historic.HistoricalPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.MarkerUtils;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.ViewUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MarkersController implements GoogleMap.OnMarkerClickListener {

    private Context context;
    private GoogleMap map;
    /**
     * Null until historic stops are first added, and null again after they are cleared.
     */
    private List<Marker> positionsStops;
    private Marker mySelfMarker;
    /**
     * Compared by identity with each updated marker; null means no marker is followed.
     */
    private Marker followingMarker;
    private Marker greenMarker;
    private UserData greenUser;
    private Marker historicMarker;
    /**
     * Only users that pass shouldLoadMarker are put here, so the current user never is; that
     * marker lives in mySelfMarker.
     */
    private HashMap<String, Marker> usersMarkersData;
    private HashMap<String, Marker> placesMarkersData;
    private MarkersProtection markersProtection;
    private GlobalDataManager globalDataManager;
    private MarkersListener callback;
    private String myselfId;
    /**
     * The intrinsic size of the default avatar drawable, used as the Picasso resize for every
     * avatar; it stays 0 if the drawable is null.
     */
    private int widthDefault;
    private int heightDefault;

    public MarkersController(Context context, GoogleMap map, MarkersListener listener) {
        this.context = context;
        this.map = map;
        this.usersMarkersData = new HashMap<>();
        this.placesMarkersData = new HashMap<>();
        this.markersProtection = MarkersProtection.getInstance();
        this.globalDataManager = GlobalDataManager.getInstance(context);
        this.myselfId = globalDataManager.getGlobalData().getUser().getId();

        Drawable d = context.getResources().getDrawable(R.drawable.avatar_default);

        if (d != null) {
            widthDefault = d.getIntrinsicWidth();
            heightDefault = d.getIntrinsicHeight();
        }

        callback = listener;
        this.map.setOnMarkerClickListener(this);
    }

    public void followMarker(String userId) {

        // An id with no marker leaves followingMarker null, which ends following.
        if (userId.equals(myselfId)) {
            followingMarker = mySelfMarker;
        } else {
            followingMarker = usersMarkersData.get(userId);
        }
    }

    public void selectMarker(UserData user) {
        try {
            // unselectMarker declares NullPointerException; catching it lets the new selection go
            // ahead even if restoring the previous one fails.
            unselectMarker();
        } catch (NullPointerException e) {
            // No previous marker marked as green
        }

        //SHOW USER AVATAR
        Marker selectedMarker;

        if (user.getId().equals(myselfId)) {  // ITS ME
            selectedMarker = mySelfMarker;
        } else {
            selectedMarker = usersMarkersData.get(user.getId());
        }

        changeMarker(selectedMarker, MarkerType.ACTIVE, user.getAvatarUrl());
        greenMarker = selectedMarker;
        greenUser = user;
    }

    public void unselectMarker() throws NullPointerException {
        if (greenMarker != null) {
            // The previous selection returns to its normal style: MYSELF for the current user,
            // DEFAULT for anyone else.
            if (greenUser.getId().equals(myselfId)) {  // ITS ME
                changeMarker(greenMarker, MarkerType.MYSELF, greenUser.getAvatarUrl());
            } else {
                changeMarker(greenMarker, MarkerType.DEFAULT, greenUser.getAvatarUrl());
            }

            greenUser = null;
            greenMarker = null;
        }
    }

    public void stopFollowMarker() {
        followingMarker = null;
    }

    public void addOrMoveMyselfMarker(String avatarUrl, LatLng myPosition, LatLngBounds visibleBounds) {
        if (myPosition != null) {
            if (mySelfMarker == null) {

                String avatar = StringUtils.isEmptyOrNull(avatarUrl) ? "" : avatarUrl;

                mySelfMarker = loadMarker(MarkerType.MYSELF, myPosition, avatar);
                // Z-index 10 keeps the current user above the other users' markers, which
                // addOrMoveUserMarker sets to 1.
                mySelfMarker.setZIndex(10);
            } else {
                moveMarker(visibleBounds, myPosition, mySelfMarker, true);
            }

            // Following is checked after the move, so the listener gets the new position. A null
            // myPosition does nothing at all.
            if (followingMarker == mySelfMarker) {
                // Callback move camera
                callback.onFollowMarker(myPosition);
            }
        }
    }

    public void replaceMySelfMarker(String avatarUrl, LatLng myPosition, LatLngBounds visibleBounds) {
        if (mySelfMarker != null) {
            // Removing and nulling the marker makes addOrMoveMyselfMarker create it again, which
            // loads the given avatar onto a fresh marker.
            mySelfMarker.remove();
            mySelfMarker = null;
        }

        addOrMoveMyselfMarker(avatarUrl, myPosition, visibleBounds);
    }

    public void addOrMoveUserMarker(UserData loadData, LatLngBounds visibleBounds) {
        if (loadData != null) {
            LatLng userPosition = new LatLng(loadData.getLastPosition().getLatitude(), loadData.getLastPosition().getLongitude());

            Marker userMarker = usersMarkersData.get(loadData.getId());

            if (userMarker == null) {   // ADD USER MARKER
                // A user that fails shouldLoadMarker gets no marker, so userMarker stays null and
                // the follow check below is skipped.
                if (shouldLoadMarker(loadData)) {

                    String avatar = StringUtils.isEmptyOrNull(loadData.getAvatarUrl()) ? "" : loadData.getAvatarUrl();

                    userMarker = loadMarker(MarkerType.DEFAULT, userPosition, avatar);
                    userMarker.setZIndex(1);
                    usersMarkersData.put(loadData.getId(), userMarker);
                }

            } else {    // MOVE USER MARKER
                moveMarker(visibleBounds, userPosition, userMarker, true);
            }

            if (userMarker != null && followingMarker == userMarker) {
                // Callback move camera
                callback.onFollowMarker(userPosition);
            }
        }
    }

    /**
     * Full rebuild: every user marker is removed and recreated from the list. A followed user is
     * followed on the new marker.
     */
    public void addUsersMarker(ArrayList<UserData> loadData) {
        if (loadData != null) {
            String followingId = null;
            // The followed marker is matched back to its user id before the markers are discarded,
            // since new marker objects replace them.
            for (String id : usersMarkersData.keySet()) {
                if (usersMarkersData.get(id) == followingMarker) {
                    followingId = id;
                }
            }

            // Clean all markers
            for (Marker m : usersMarkersData.values()) {
                m.remove();
            }

            usersMarkersData.clear();

            // Forgetting mySelfMarker makes the next addOrMoveMyselfMarker create it anew, so the
            // old one is removed first.
            if (mySelfMarker != null) {
                mySelfMarker.remove();
            }
            mySelfMarker = null;

            // An exception for one entry skips only that user; the others are still added.
            for (UserData data : loadData) {
                try {
                    if (shouldLoadMarker(data)) {
                        LatLng userPosition = new LatLng(data.getLastPosition().getLatitude(), data.getLastPosition().getLongitude());

                        String avatar = StringUtils.isEmptyOrNull(data.getAvatarUrl()) ? "" : data.getAvatarUrl();

                        usersMarkersData.put(data.getId(), loadMarker(MarkerType.DEFAULT, userPosition, avatar));
                    }
                } catch (Exception e) {
                    //GLOBAL EXCEPTION CONTROL
                }
            }

            if (followingId != null) {
                followingMarker = usersMarkersData.get(followingId);
            }
        }
    }

    public void addPlacesMarkers(ArrayList<Place> loadData) {
        if (loadData != null) {
            // Clean all markers
            for (Marker m : placesMarkersData.values()) {
                m.remove();
            }

            placesMarkersData.clear();

            // A null entry ends the method with return, so places after it get no marker.
            for (Place place : loadData) {

                if (place != null) {
                    LatLng placePosition = new LatLng(place.getLatitude(), place.getLongitude());

                    // The map was just cleared, so this lookup finds a marker only when an earlier
                    // entry had the same id; a duplicate id keeps the first marker.
                    Marker placeMarker = placesMarkersData.get(place.getId());

                    if (placeMarker == null) {   // ADD PLACE MARKER
                        placeMarker = map.addMarker(new MarkerOptions()
                                .position(placePosition)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_place)));

                        placeMarker.setZIndex(1);
                        placesMarkersData.put(place.getId(), placeMarker);
                    }
                } else {
                    return;
                }
            }
        }
    }

    public void addOrMoveHistoricMarker(LatLng position, LatLngBounds visibleBounds) {
        // The historic marker is created once and then jumped, never animated, to each new
        // position.
        if (historicMarker == null) {   // ADD HISTORIC MARKER

            historicMarker = map.addMarker(new MarkerOptions()
                    .position(position).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.marker_historic)));
            historicMarker.setZIndex(10);
        } else {
            // MOVE HISTORIC MARKER
            moveMarker(visibleBounds, position, historicMarker, false);
        }
    }

    public void addHistoricPositionsMarkers(List<HistoricalPosition> positionsHistoric) {

        // Old stops are removed first, so the list holds only the markers from this call.
        clearOldHistoricStops();
        positionsStops = new ArrayList<>();

        int mDotMarkerBitmapSize = context.getResources()
                .getDimensionPixelSize(R.dimen.map_dot_marker_size);
        // One square bitmap and canvas of map_dot_marker_size pixels serve every stop; each stop's
        // drawable is drawn into it just before that stop's marker is added.
        Bitmap mDotMarkerBitmap = Bitmap.createBitmap(mDotMarkerBitmapSize,
                mDotMarkerBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas mBitmapCanvas = new Canvas(mDotMarkerBitmap);

        // Dates are read as UTC in the form yyyy-MM-ddTHH:mm:ss. parse gives epoch milliseconds
        // for ViewUtils.getColorByTime, whose colour is applied to the stop drawable in ADD mode.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (HistoricalPosition pos : positionsHistoric) {
            try {
                LayerDrawable stopMarker = ((LayerDrawable) ContextCompat.getDrawable(context, R.drawable.marker_historic_stop));

                stopMarker.setColorFilter(ViewUtils.getColorByTime(df.parse(pos.getDate()).getTime()), PorterDuff.Mode.ADD);

                stopMarker.setBounds(0, 0, mDotMarkerBitmap.getWidth(), mDotMarkerBitmap.getHeight());
                stopMarker.draw(mBitmapCanvas);

                positionsStops.add(map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(pos.getLatitude(), pos.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromBitmap(mDotMarkerBitmap))));

            } catch (ParseException e) {
                // A date that fails to parse skips only that stop.
                e.printStackTrace();
            }
        }

        // Hide users markers
        hideUsersMarkers();
    }

    public void removeHistoricMarkers(boolean showUsersMarkers) {

        clearOldHistoricStops();

        if (historicMarker != null) {
            historicMarker.remove();
            historicMarker = null;
        }

        if (showUsersMarkers) {
            showUsersMarkers();
        }
    }

    private void clearOldHistoricStops() {
        //Remove old markers
        if (positionsStops != null) {
            for (Marker m : positionsStops) {
                m.remove();
            }
            positionsStops = null;
        }
    }

    /**
     * Markers are hidden rather than removed, so showUsersMarkers brings back the same markers at
     * their positions.
     */
    private void hideUsersMarkers() {
        for (Marker m : usersMarkersData.values()) {
            m.setVisible(false);
        }

        if (mySelfMarker != null)
            mySelfMarker.setVisible(false);
    }

    private void showUsersMarkers() {
        for (Marker m : usersMarkersData.values()) {
            m.setVisible(true);
        }

        if (mySelfMarker != null)
            mySelfMarker.setVisible(true);
    }

    private Marker loadMarker(MarkerType type, LatLng position, String avatarUrl) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated default layout, rendered with the default avatar, gives the marker an icon
        // at once while the real avatar loads.
        View view = inflater.inflate(R.layout.marker_default, null);

        Marker marker = map.addMarker(new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(MarkerUtils.getMarkerBitmapFromView(view, R.drawable.avatar_default)))
        );

        MarkerImageTarget target = new MarkerImageTarget(context, type, marker);

        // Picasso keeps only a weak reference to its Target, so the target is also handed to
        // markersProtection before the load starts.
        markersProtection.addTarget(target);

        // An empty or null URL loads the bundled default avatar, so every marker's icon is still
        // set through a MarkerImageTarget of the given type.
        if (!StringUtils.isEmptyOrNull(avatarUrl)) {
            // USER HAS CUSTOM AVATAR, LOAD FROM INTERNET
            Picasso.with(context)
                    .load(avatarUrl)
                    .resize(widthDefault, heightDefault)
                    .into(target);
        } else {
            // USER HAS DEFAULT AVATAR
            Picasso.with(context)
                    .load(R.drawable.avatar_default)
                    .resize(widthDefault, heightDefault)
                    .into(target);
        }

        return marker;
    }

    private void changeMarker(Marker m, MarkerType type, String avatarUrl) {

        // Restyles an existing marker the same way loadMarker finishes a new one, without
        // replacing the marker.
        MarkerImageTarget target = new MarkerImageTarget(context, type, m);

        markersProtection.addTarget(target);

        if (!StringUtils.isEmptyOrNull(avatarUrl)) {
            // USER HAS CUSTOM AVATAR, LOAD FROM INTERNET
            Picasso.with(context)
                    .load(avatarUrl)
                    .resize(widthDefault, heightDefault)
                    .into(target);
        } else {
            // USER HAS DEFAULT AVATAR
            Picasso.with(context)
                    .load(R.drawable.avatar_default)
                    .resize(widthDefault, heightDefault)
                    .into(target);
        }
    }

    public void bringToFront(String userId) {
        Marker toBringToFront = usersMarkersData.get(userId);

        // Every user marker and the current user's marker drop to 1, then only the chosen one
        // rises to 10.
        for (Marker m : usersMarkersData.values()) {
            m.setZIndex(1);
            mySelfMarker.setZIndex(1);
        }

        if (userId.equals(myselfId)) {  // ITS ME

            mySelfMarker.setZIndex(10);
        } else {
            toBringToFront.setZIndex(10);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Only place markers are handled here. The place id is found by scanning the map and
        // passed to the listener, and returning true consumes the click, so the map skips its
        // default centering and info window. Any other marker returns false and gets that default.
        if (placesMarkersData.values().contains(marker)) {

            for (String indx : placesMarkersData.keySet()) {
                if (placesMarkersData.get(indx).equals(marker)) {
                    callback.onPlaceMarkerClick(indx);

                    return true;
                }
            }
        }

        return false;
    }

    private void moveMarker(LatLngBounds visibleBounds, LatLng position, Marker m, boolean animate) {
        if (animate) {
            // With animate true, a position inside the visible bounds slides over 1000 ms through
            // MarkerUtils.animateMarker. A position outside them, or any move with animate false,
            // jumps at once.
            if (visibleBounds.contains(position)) {
                MarkerUtils.animateMarker(position, m, null, 1000);
            } else {
                m.setPosition(position);
            }
        } else {
            m.setPosition(position);
        }
    }

    private boolean shouldLoadMarker(UserData data) {
        // A user gets a marker only with status 1, visible set, and an id other than the current
        // user's.
        return data.getStatus() == 1 && data.isVisible() && !data.getId().equals(myselfId);
    }

    public interface MarkersListener {
        void onFollowMarker(LatLng position);

        void onPlaceMarkerClick(String placeId);
    }
}
