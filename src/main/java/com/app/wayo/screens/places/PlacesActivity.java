/*
 * Lists the places of the group selected in GlobalDataManager and sends the user to
 * AddPlaceActivity to create or edit one. onCreate binds the views and sets up the toolbar once.
 * onResume calls populateData, which re-reads the group and builds a fresh adapter each time, so
 * the list follows the global data whenever the screen returns to the front. Creating a place
 * needs a premium account; without one, a popup offers SubscriptionActivity. A successful add or
 * edit is passed back to this activity's caller as RESULT_OK.
 */
package com.app.wayo.screens.places;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.entities.Place;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.utils.GlobalDataManager;

import java.util.ArrayList;

public class PlacesActivity extends BaseActivity implements PlacesAdapter.PlacesAdapterListener, View.OnClickListener {

    public static final String PARAM_CURRENT_GROUP = "param1";
    private static final int ADD_PLACE_REQUEST_CODE = 100;
    /**
     * Set in populateData from the global data and sent as PARAM_GROUP with both add and edit
     * requests.
     */
    private GroupInfoData mGroup;

    CoordinatorLayout coordinatorLayout;
    RecyclerView mRecyclerView;
    Toolbar mToolbar;
    TextView toolbarTitle;
    TextView toolbarSubtitle;
    ImageView mEmptyImv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.places_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        mEmptyImv = (ImageView) findViewById(R.id.empty_list_imv);
        // The activity itself handles the add button, and onClick dispatches by view id, so any
        // new button must be added to its switch.
        findViewById(R.id.places_add_fab).setOnClickListener(this);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.places_add_fab:
                onAddPlaceBtnClick();
                break;
        }
    }

    /**
     * Place activity init
     */
    void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        // Raises the toolbar above its sibling views in drawing order so they can't cover it.
        mToolbar.bringToFront();
        toolbarTitle.setText(getResources().getString(R.string.places_title));
        // The up arrow acts like the back key, so it leaves without a result unless
        // onActivityResult already set one.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The platform title is hidden because toolbarTitle and toolbarSubtitle show the text
            // instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, including after AddPlaceActivity closes, so the
        // list is rebuilt from current global data rather than patched.
        populateData();
    }

    private void populateData() {
        // If the global data is null, mGroup keeps whatever value it already had. With no group
        // at all there is nothing to list, and the screen closes.
        if (GlobalDataManager.getInstance(this).getGlobalData() != null) {
            mGroup = GlobalDataManager.getInstance(this).getGlobalData().getSelectedGroup();
        }
        if (mGroup == null) {
            finish();
            return;
        }
        toolbarSubtitle.setText(mGroup.getName());
        toolbarSubtitle.setVisibility(View.VISIBLE);

        // Each call makes a new adapter and layout manager, replacing the previous ones.
        ArrayList<Place> places = mGroup.getPlaces();
        PlacesAdapter adapter = new PlacesAdapter(this, places);
        adapter.setOnPlacesClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // A null list and an empty list both show the placeholder image; one or more places hide
        // it.
        if (places != null && places.size() != 0) {
            mEmptyImv.setVisibility(View.GONE);
        } else {
            mEmptyImv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Open add place screen
     */
    void onAddPlaceBtnClick() {
        // Only premium accounts may create a place.
        if (GlobalDataManager.getInstance(this).getGlobalData().isPremium()) {
            Intent addIntent = new Intent(this, AddPlaceActivity.class);
            addIntent.putExtra(AddPlaceActivity.PARAM_GROUP, mGroup);
            // Add and edit share ADD_PLACE_REQUEST_CODE, so onActivityResult treats both the same
            // way.
            startActivityForResult(addIntent, ADD_PLACE_REQUEST_CODE);
        } else {
            showPremiumPopup();
        }
    }

    /**
     * Edit place click
     */
    @Override
    public void onPlaceSelected(Place place) {
        // Editing reuses AddPlaceActivity with the chosen place in PARAM_POINT and, unlike adding,
        // has no premium check.
        Intent editPlaceIntent = new Intent(this, AddPlaceActivity.class);
        editPlaceIntent.putExtra(AddPlaceActivity.PARAM_POINT, place);
        editPlaceIntent.putExtra(AddPlaceActivity.PARAM_GROUP, mGroup);
        startActivityForResult(editPlaceIntent, ADD_PLACE_REQUEST_CODE);
    }

    /**
     * Result from new place
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result is forwarded; a cancelled add or edit leaves this activity's own
        // result unchanged. The list itself is refreshed by onResume, not here.
        if (requestCode == ADD_PLACE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Display premium popup
     */
    private void showPremiumPopup() {
        // The popup is shown before its listeners are set. Both buttons close it, and the positive
        // one first opens SubscriptionActivity.
        final PopUp popUp = PopUpFactory.create(PopUp.Type.PREMIUM_POPUP, new Bundle());
        popUp.showPopUp(getSupportFragmentManager());
        popUp.setPositiveListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                Intent intent = new Intent(PlacesActivity.this, SubscriptionActivity.class);
                startActivity(intent);
                popUp.dismissPopUp();
            }
        });
        popUp.setNegativeListener(new PopupClickListener() {
            @Override
            public void onClick(View view, DialogFragment dialog) {
                popUp.dismissPopUp();
            }
        });
    }
}
