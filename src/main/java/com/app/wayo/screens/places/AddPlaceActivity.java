/*
 * Lets the user pick a spot on a map, set a radius with a slider, name it, and create, update or
 * delete that place through the places web service. Binding to the location service in onStart
 * leads to the map being requested, and onMapReady draws the first marker at either the place
 * passed in the intent or the last known location. Map clicks and place search results redraw the
 * marker and circle, and a geocoding service fills in the address asynchronously. The confirm
 * button and delete menu read the shared position, radius and address fields to build requests.
 * Outcomes are returned with setResult and applied to the globally selected group.
 */
package com.app.wayo.screens.places;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpRequest.places.AlertRequest;
import com.app.wayo.entities.httpRequest.places.CreatePlaceRequest;
import com.app.wayo.entities.httpRequest.places.EditPlaceRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.groups.GroupResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.services.LocationService;
import com.app.wayo.services.PlacesService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.LocationUtils;
import com.app.wayo.utils.SharedPreferencesManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen used to configure your frequent places
 */
public class AddPlaceActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, ResultCallback<PlaceBuffer>, View.OnClickListener {

    private static final String TAG = "ADDPLACE";
    public static final String PARAM_GROUP = "param_group";
    /**
     * Intent extra key for a Place parcelable. If it is present, the screen opens that place for
     * editing or viewing instead of creating a new one.
     */
    public static final String PARAM_POINT = "param_point";

    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    TextView toolbarSubtitle;
    EditText activityAddPlaceName;
    AutoCompleteTextView searchEditText;
    SeekBar seekBarDistance;
    TextView value;
    Button addPlaceConfirmButton;
    ProgressBar mPgb;

    private MapFragment mMapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Set when the location service connects and wraps its binder for sending messages.
     */
    private Messenger mMessenger;
    /**
     * True between connect and disconnect. onStop unbinds only when this is set.
     */
    private boolean mBound;
    /**
     * The circle last drawn by addMarker, which the slider resizes in place. It stays null until
     * the map has drawn a first marker.
     */
    private Circle circle;
    Place mPlaceToEdit;
    private GroupInfoData mGroup;
    /**
     * The selected point. It is written only by addMarker, stays null until a marker is drawn, and
     * is read when building create and edit requests.
     */
    private LatLng mCurrentLatLng;
    private String mCurrentAddress;
    /**
     * Starts at 0 and is then written by addMarker and the slider. A map click reuses whatever
     * radius is current.
     */
    private int mCurrentRadius;
    /**
     * The slider and onMapReady's reverse mapping both rely on these two values to convert between
     * progress and metres.
     */
    private final int MIN_RADIUS = 500;
    private final int STEP = 100;
    private PlacesService mApiService;
    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * The owner of the passed place can edit it, which shows the update label and the delete menu.
     */
    private boolean mIsEditMode;
    /**
     * A place owned by someone else is read-only: inputs are disabled, the confirm button is
     * hidden and map clicks are ignored.
     */
    private boolean mIsInViewMode;


    private UserData mUserdata;
    /**
     * True while a request is running. onBackPressed checks it so the screen cannot be left
     * mid-request.
     */
    private boolean isLoading;


    /**
     * The map is requested only once the location service is bound. Each new connection, such as
     * one after onStop and onStart, calls getMapAsync again, so onMapReady redraws the marker from
     * the passed place or the last known location.
     */
    private ServiceConnection mServiceConnetion = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mBound = true;
            mMessenger = new Messenger(binder);
            mMapFragment.getMapAsync(AddPlaceActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The platform calls this only when the service connection is lost unexpectedly.
            // Clearing the flag stops onStop from unbinding again.
            mBound = false;
        }
    };

    /**
     * Receives the address lookup from GeocoderIntentService.
     */
    private class GeocodingResultReceiver extends ResultReceiver {

        public GeocodingResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 0 updates the screen. Any other code leaves the previous subtitle
            // and mCurrentAddress as they were.
            if (resultCode == 0) {
                final String address = resultData.getString("result_data_key");
                final String city = resultData.getString("result_city_key");
                // The receiver is built with a null handler, so this callback can arrive on the
                // sending thread. The view and field are therefore updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbarSubtitle.setText(address);
                        mCurrentAddress = address;
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_places);


        coordinatorLayout = findViewById(R.id.coordinator_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarSubtitle = findViewById(R.id.toolbar_subtitle);
        activityAddPlaceName = findViewById(R.id.activity_add_place_name);
        searchEditText = findViewById(R.id.search_edit_text);
        seekBarDistance = findViewById(R.id.seek_bar_distance);
        value = findViewById(R.id.value);
        addPlaceConfirmButton = findViewById(R.id.add_place_confirm_button);
        addPlaceConfirmButton.setOnClickListener(this);
        mPgb = findViewById(R.id.pgb);

        Bundle extras = getIntent().getExtras();
        activityAddPlaceName = findViewById(R.id.activity_add_place_name);

        if (extras != null) {
            // Null here means create mode. Every later branch on mPlaceToEdit depends on this
            // value.
            mPlaceToEdit = extras.getParcelable(PARAM_POINT);
        }
        // The group the new place is created in. callAddNewPlace sends nothing when it is null.
        mGroup = GlobalDataManager.getInstance(AddPlaceActivity.this).getGlobalData().getSelectedGroup();
        // Must run after the views are found and mPlaceToEdit is read, because init uses both.
        init();
    }

    @Override
    public void onClick(View v) {

        // Only the confirm button registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.add_place_confirm_button:
                onAddButtonClick();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding in onStart and unbinding in onStop tie the service connection to the visible
        // lifetime of the screen.
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, mServiceConnetion, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mServiceConnetion);
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is running, back presses, including the toolbar arrow, are ignored.
        if (!isLoading) {
            super.onBackPressed();
        }
    }

    void init() {
        PlacesController placesController = new PlacesController(this, AddPlaceActivity.this, searchEditText, this);

        setSupportActionBar(toolbar);
        toolbarSubtitle.setVisibility(View.VISIBLE);

        // If no user data is loaded, neither edit nor view mode is set, and isCreatePlaceFree does
        // nothing.
        mUserdata = GlobalDataManager.getInstance(AddPlaceActivity.this).getGlobalData().getUser();
        sharedPreferencesManager = new SharedPreferencesManager(this);

        if (mPlaceToEdit == null) {
            toolbarTitle.setText(getResources().getString(R.string.add_place_title));
        } else {
            toolbarTitle.setText(mPlaceToEdit.getName());
            toolbarSubtitle.setText(mPlaceToEdit.getAddress());
            toolbarSubtitle.setVisibility(View.VISIBLE);

            mCurrentAddress = mPlaceToEdit.getAddress();
            // The raw metre label is shown here, for example " 1200m". The slider listener
            // rewrites it in its own format once onMapReady changes the progress.
            value.setText(" " + String.valueOf(mPlaceToEdit.getRadius()) + "m");
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Routing the arrow through onBackPressed makes it
                                                     // respect the loading guard.
                                                     onBackPressed();
                                                 }
                                             }
        );

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The tag keeps a second map fragment from being added when the fragment manager already
        // holds one, as after a rotation; that one is the map used then.
        mMapFragment = (MapFragment) getFragmentManager().findFragmentByTag("map_fragment");
        if (mMapFragment == null) {
            mMapFragment = new MapFragment();
            getFragmentManager().beginTransaction().add(R.id.map_container, mMapFragment, "map_fragment").commit();
        }

        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider maps progress to metres as MIN_RADIUS + progress * STEP. For example,
                // progress 3 gives 800 and shows " 800m", and progress 7 gives 1200 and shows "
                // 1.2km". From 1000 upward the label is metres divided by 1000 as a double, so
                // 1000 shows " 1.0km".
                int radius = MIN_RADIUS + progress * STEP;
                if (radius < 1000) {
                    value.setText(" " + String.valueOf(radius) + "m");
                } else {
                    DecimalFormat df = new DecimalFormat("#.##");
                    double kilometres = radius;
                    kilometres = kilometres / 1000;
                    value.setText(" " + kilometres + "km");
                }

                // Resizes the drawn circle in place, so there is no need to clear and redraw the
                // map.
                if (circle != null) {
                    circle.setRadius(radius);
                }
                mCurrentRadius = radius;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Ownership is decided by comparing the place's userId with the logged-in user's id. If
        // either id or the user data is missing, the else branch clears both modes, yet a passed
        // place still takes the edit path in onAddButtonClick.
        if (mPlaceToEdit != null && mPlaceToEdit.getUserId() != null && mUserdata != null) {
            if (mPlaceToEdit.getUserId().equals(mUserdata.getId())) {
                addPlaceConfirmButton.setText(getString(R.string.add_place_update_place));
                mIsEditMode = true;
            } else {
                // Read-only view of someone else's place.
                seekBarDistance.setEnabled(false);
                activityAddPlaceName.setEnabled(false);
                searchEditText.setEnabled(false);
                addPlaceConfirmButton.setVisibility(View.GONE);
                mIsInViewMode = true;
            }
        } else {
            mIsEditMode = false;
            mIsInViewMode = false;
        }
    }

    /**
     * A click draws the marker at the current radius without moving the camera. The address is
     * then looked up asynchronously, so mCurrentAddress keeps the old value until the reply
     * arrives.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        addMarker(latLng, mCurrentRadius, false);
        geocodeLatLng(latLng);
    }

    /**
     * Starts GeocoderIntentService with a receiver and the point. Any exception while starting it
     * is only printed, which leaves the subtitle unchanged.
     */
    private void geocodeLatLng(LatLng latLng) {
        try {
            //Geocode marker Position
            Intent geocoderIntent = new Intent(this, GeocoderIntentService.class);
            geocoderIntent.putExtra("receiver", new GeocodingResultReceiver(null));
            geocoderIntent.putExtra("location_extra", latLng);
            startService(geocoderIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after the map is ready, which is also after the location service has bound.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // In view mode no click listener is set, so the marker cannot be moved.
        if (!mIsInViewMode) {
            mGoogleMap.setOnMapClickListener(this);
        }
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        if (mPlaceToEdit != null) {
            LatLng latLng = new LatLng(mPlaceToEdit.getLatitude(), mPlaceToEdit.getLongitude());
            addMarker(latLng, mPlaceToEdit.getRadius(), true);
            activityAddPlaceName.setText(mPlaceToEdit.getName());
            // Maps the stored radius back to progress with integer division. For example, 1200
            // gives (1200 - 500) / 100 = 7, which shows " 1.2km", and 550 gives 0 while the circle
            // keeps 550 until the slider moves.
            if (mPlaceToEdit.getRadius() == MIN_RADIUS) {
                seekBarDistance.setProgress(0);
            } else {
                seekBarDistance.setProgress((mPlaceToEdit.getRadius() - MIN_RADIUS) / STEP);
            }
        } else {
            // Create mode. If no last location is known, no marker is drawn and mCurrentLatLng
            // stays null, so creation sends nothing until the user clicks the map or picks a
            // search result.
            Location location = LocationUtils.getLastKnownLocation(this);
            if (location != null && mGoogleMap != null) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                addMarker(latLng, MIN_RADIUS, true);
                // Needed because the slider is already at 0, so setting it would not fire the
                // listener that writes the label.
                value.setText(" " + String.valueOf(MIN_RADIUS) + "m");
                geocodeLatLng(latLng);
            }
        }
    }

    /**
     * Returning false keeps the map's default marker behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the owner of the place gets the delete item.
        if (mIsEditMode) {
            getMenuInflater().inflate(R.menu.menu_add_edit_places, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_delete: {

                Bundle popupBundle = new Bundle();
                // The popup cannot be dismissed by tapping outside it, so the user must choose an
                // answer.
                popupBundle.putBoolean(PopUp.BundleParams.CANCELABLE, false);
                PopUp popup = PopUpFactory.create(PopUp.Type.DELETE_PLACE, popupBundle);
                // If the factory returns no popup, nothing is shown, but the menu item is still
                // reported as handled.
                if (popup != null) {
                    popup.showPopUp(getSupportFragmentManager());
                    popup.setPositiveListener(new PopupClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment dialog) {
                            deletePlace();
                            dialog.dismiss();
                        }
                    });
                    popup.setNegativeListener(new PopupClickListener() {
                        @Override
                        public void onClick(View view, DialogFragment dialog) {
                            dialog.dismiss();
                        }
                    });
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void bindResultReceiver(ResultReceiver receiver) {
        if (mBound) {
            Message msgObj = Message.obtain();
            msgObj.what = LocationService.BIND_RESULT_RECEIVER;

            Bundle bundle = new Bundle();
            bundle.putParcelable(LocationService.RESULT_RECEIVER, receiver);
            msgObj.setData(bundle);

            try {
                mMessenger.send(msgObj);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private Marker addMarker(Location location, int radius) {
        Marker markerZero;

        if (mGoogleMap == null) {
            return null;
        } else {
            mGoogleMap.clear();
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 15);
            mGoogleMap.animateCamera(cameraUpdate);
            CircleOptions circleOptions = new CircleOptions()
                    .center(new LatLng(location.getLatitude(), location.getLongitude()))
                    .radius(radius) // In meters
                    .strokeWidth(0)
                    .fillColor(getResources().getColor(R.color.sand_50));
            // Get back the mutable Circle
            circle = mGoogleMap.addCircle(circleOptions);
            mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            mCurrentRadius = radius;

            markerZero = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latlng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_place)));
        }

        return markerZero;
    }

    /**
     * Draws the single marker and circle and records them as the current selection. If the map is
     * not ready yet, it returns null and leaves the position and radius fields unchanged.
     */
    private Marker addMarker(LatLng location, int radius, boolean moveCamera) {

        Marker markerZero;
        if (mGoogleMap == null) {
            return null;
        } else {
            // Clearing the whole map removes the previous marker and circle, so only one selection
            // is ever drawn.
            mGoogleMap.clear();
            if (moveCamera) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 15);
                mGoogleMap.animateCamera(cameraUpdate);
            }
            CircleOptions circleOptions = new CircleOptions()
                    .center(location)
                    .radius(radius) // In meters
                    .strokeWidth(0)
                    .fillColor(getResources().getColor(R.color.sand_50));
            // Get back the mutable Circle
            circle = mGoogleMap.addCircle(circleOptions);
            // These become the values the confirm button sends.
            mCurrentLatLng = location;
            mCurrentRadius = radius;

            markerZero = mGoogleMap.addMarker(new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_place)));
        }

        return markerZero;
    }

    /**
     * Receives place search results. On success the marker moves to the first place, the camera
     * follows it, and the radius resets to the 500 m minimum.
     */
    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        if (places.getStatus().isSuccess()) {
            final com.google.android.gms.location.places.Place myPlace = places.get(0);
            final LatLng latlng = myPlace.getLatLng();
            final String address = myPlace.getAddress().toString();
            toolbarSubtitle.setText(address);

            // Resetting the slider fires its listener only if the progress actually changes.
            // addMarker has already set the radius to 500 either way.
            addMarker(latlng, MIN_RADIUS, true);
            seekBarDistance.setProgress(0);
            mCurrentAddress = address;

        }
        // Released whatever the status, because the buffer holds resources until it is released.
        places.release();
    }

    /**
     * Sends an edit request when a place was passed in, and otherwise starts the create flow.
     */
    void onAddButtonClick() {

        // Reads the stored token, or an empty string if none is stored.
        String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");
        // callAddNewPlace uses this field, so the create flow works only when reached through this
        // method.
        mApiService = ServicesFactory.getInstance().getPlacesService();

        if (mPlaceToEdit != null) {
            EditPlaceRequest editrequest = new EditPlaceRequest(token,
                    mPlaceToEdit.getId(),
                    activityAddPlaceName.getText().toString(),
                    mCurrentLatLng.latitude,
                    mCurrentLatLng.longitude,
                    mCurrentRadius,
                    mCurrentAddress
            );

            // Every callback branch below hides the loader again.
            showLoading();

            mApiService.editPlace(editrequest).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {

                    // On success the global group's copy is updated and the screen closes. On
                    // failure it stays open with RESULT_CANCELED set, so the user can try again.
                    if (response.isSuccessful()) {
                        Intent resultIntent = new Intent();
                        AddPlaceActivity.this.setResult(Activity.RESULT_OK, resultIntent);


                        Place place = new Place(mPlaceToEdit.getId(),
                                activityAddPlaceName.getText().toString(),
                                mCurrentAddress,
                                mCurrentLatLng.latitude,
                                mCurrentLatLng.longitude,
                                mCurrentRadius);
                        // The updated place is rebuilt from the current fields so the selected
                        // group matches what was sent.
                        GlobalDataManager.getInstance(getApplicationContext()).getGlobalData().getSelectedGroup().updatePlace(place);

                        hideLoading();
                        AddPlaceActivity.this.finish();
                    } else {
                        hideLoading();
                        AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideLoading();
                    AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                }
            });
        } else {
            isCreatePlaceFree(token);
        }
    }

    /**
     * Creation requires a name, and a toast is shown when it is empty. When user data is missing,
     * nothing happens and no loader is shown.
     */
    public void isCreatePlaceFree(String token) {
        if (activityAddPlaceName.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.add_wayo_name_mandatory), Toast.LENGTH_SHORT).show();
        } else if (mUserdata != null) {
            showLoading();
            callAddNewPlace(token);
        }
    }

    private void callAddNewPlace(String token) {
        // Both the group and a chosen point are needed to build the request.
        if (mGroup != null && mCurrentLatLng != null) {
            CreatePlaceRequest placeRequest = new CreatePlaceRequest(token,
                    mGroup.getId(),
                    activityAddPlaceName.getText().toString(),
                    mCurrentLatLng.latitude,
                    mCurrentLatLng.longitude,
                    mCurrentRadius,
                    mCurrentAddress);

            showLoading();

            mApiService.createPlace(placeRequest).enqueue(new Callback<GroupResponse>() {
                @Override
                public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {

                    // Branches on the HTTP status. 200 stores the returned group, 402 offers the
                    // premium screen, and any other code, for example 500, shows the not-created
                    // dialog.
                    switch (response.code()) {
                        case 200:
                            // The group returned by the server replaces the selected one when it
                            // is present. With an empty body or no group, the old selection is
                            // kept.
                            GroupResponse groupResponse = response.body();
                            if (groupResponse != null) {
                                if (groupResponse.getGroup() != null) {
                                    GlobalDataManager.getInstance(getApplicationContext()).getGlobalData().setSelectedGroup(groupResponse.getGroup());
                                }
                            }

                            Intent resultIntent = new Intent();
                            AddPlaceActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                            hideLoading();
                            // The screen closes only when the user confirms this dialog.
                            showCreatedDialog();
                            break;
                        // 402 is treated as not having enough credits. The screen stays open, and
                        // the premium popup offers to open the subscription screen.
                        case 402:
                            int creditCount = Math.abs(sharedPreferencesManager.readIntPreference("shared_preferences_place_creation_cost", 0));
                            Log.d(TAG, " ON create place not enought credits");
                            hideLoading();
                            AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                            showPremiumPopup();
                            break;
                        default:
                            Log.d(TAG, " ON create place FAILURE");
                            hideLoading();
                            AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                            showNotCreatedDialog();
                            break;
                    }
                }

                // A transport failure is handled the same way as an unexpected status code.
                @Override
                public void onFailure(Call<GroupResponse> call, Throwable t) {
                    Log.d(TAG, " ON create place ERROR");
                    AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                    hideLoading();
                    showNotCreatedDialog();
                }
            });
        } else {
            // Nothing was sent, so nothing will hide the loader.
            hideLoading();
        }
    }

    /**
     * Reached only from the delete menu, which exists only in edit mode, so mPlaceToEdit is set.
     */
    private void deletePlace() {
        showLoading();
        String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");
        PlacesService placesService = ServicesFactory.getInstance().getPlacesService();
        placesService.deletePlace(new AlertRequest(token, mPlaceToEdit.getId())).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Removing the place from the global group keeps other screens in step without
                    // reloading the data.
                    GlobalDataManager.getInstance(getApplicationContext()).getGlobalData().getSelectedGroup().removePlace(mPlaceToEdit);
                    Intent resultIntent = new Intent();
                    AddPlaceActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                    AddPlaceActivity.this.finish();
                } else {
                    AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideLoading();
                AddPlaceActivity.this.setResult(Activity.RESULT_CANCELED);
            }
        });
    }

    /**
     * The positive choice opens SubscriptionActivity on top of this screen. Either choice
     * dismisses the popup.
     */
    private void showPremiumPopup() {



        PopUp popup = PopUpFactory.create(PopUp.Type.PREMIUM_POPUP, new Bundle());
        popup.showPopUp(getSupportFragmentManager());


        popup.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {

                Intent intent = new Intent(AddPlaceActivity.this, SubscriptionActivity.class);
                AddPlaceActivity.this.startActivity(intent);
                popup.dismissPopUp();
            }
        });

        popup.setNegativeListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                popup.dismissPopUp();
            }
        });
    }

    /**
     * The popup cannot be cancelled, and its confirm button is the only way out. Confirming
     * dismisses it and finishes with the RESULT_OK set earlier.
     */
    private void showCreatedDialog() {
        Bundle payload = new Bundle();
        payload.putBoolean(PopUp.BundleParams.CANCELABLE, false);

        PopUp popUp = PopUpFactory.create(PopUp.Type.PLACE_CREATED, payload);
        popUp.showPopUp(getSupportFragmentManager());
        popUp.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                dialog.dismiss();
                AddPlaceActivity.this.finish();
            }
        });
    }

    /**
     * Confirming closes the screen with the RESULT_CANCELED set earlier, so the caller sees the
     * failure.
     */
    private void showNotCreatedDialog() {
        Bundle payload = new Bundle();
        payload.putBoolean(PopUp.BundleParams.CANCELABLE, false);

        PopUp popUp = PopUpFactory.create(PopUp.Type.PLACE_NOT_CREATED, payload);
        popUp.showPopUp(getSupportFragmentManager());
        popUp.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                dialog.dismiss();
                AddPlaceActivity.this.finish();
            }
        });
    }

    /**
     * showLoading and hideLoading must be used in pairs, because isLoading is what blocks the back
     * button.
     */
    private void showLoading() {
        mPgb.setVisibility(View.VISIBLE);
        isLoading = true;
    }

    private void hideLoading() {
        mPgb.setVisibility(View.GONE);
        isLoading = false;
    }
}
