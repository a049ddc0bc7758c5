/*
 * Lets the user choose the map type GoogleMap displays (street, satellite or hybrid), kept as an
 * int under "shared_preferences_map". onCreate binds the toolbar and three rows, then calls init.
 * init sets up the toolbar, selects the row that matches the stored value, and makes this activity
 * the rows' click listener. A click selects its row, writes the matching GoogleMap.MAP_TYPE_*
 * constant, sets RESULT_OK and leaves the screen.
 */
package com.app.wayo.screens.settings.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.utils.SharedPreferencesManager;
import com.google.android.gms.maps.GoogleMap;

public class MapSettingsActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView toolbarTitle;
    RelativeLayout settingsMapStreet;
    RelativeLayout settingsMapSatelit;
    RelativeLayout settingsMapHybrid;

    /**
     * Created in init, before the preference is first read, so it is null until then.
     */
    SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById lookups below can find the toolbar
        // and rows.
        setContentView(R.layout.activity_map_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        settingsMapStreet = (RelativeLayout) findViewById(R.id.settings_map_street);
        settingsMapSatelit = (RelativeLayout) findViewById(R.id.settings_map_satelit);
        settingsMapHybrid = (RelativeLayout) findViewById(R.id.settings_map_hybrid);
        init();
    }

    void init() {

        sharedPreferencesManager = new SharedPreferencesManager(this);

        setSupportActionBar(toolbar);
        toolbarTitle.setText(getString(R.string.settings_map));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }


        // With nothing stored, the default MAP_TYPE_NORMAL selects the street row. Any stored
        // value other than NORMAL or SATELLITE, for example MAP_TYPE_TERRAIN, falls to the else
        // branch and selects the hybrid row.
        if (sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL) == GoogleMap.MAP_TYPE_NORMAL) {
            settingsMapStreet.setSelected(true);
        } else if(sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL)==GoogleMap.MAP_TYPE_SATELLITE){
            settingsMapSatelit.setSelected(true);
        }
        else{
            settingsMapHybrid.setSelected(true);
        }

        settingsMapStreet.setOnClickListener(this);
        settingsMapSatelit.setOnClickListener(this);
        settingsMapHybrid.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case clears the rows first, then selects and stores one type, so the highlighted
        // row always matches the value just written.
        switch (view.getId()) {
            case R.id.settings_map_street:
                disableSelecteds();
                settingsMapStreet.setSelected(true);
                sharedPreferencesManager.writeIntoPreferences("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.settings_map_satelit:
                disableSelecteds();
                settingsMapSatelit.setSelected(true);
                sharedPreferencesManager.writeIntoPreferences("shared_preferences_map", GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case R.id.settings_map_hybrid:
                disableSelecteds();
                settingsMapHybrid.setSelected(true);
                sharedPreferencesManager.writeIntoPreferences("shared_preferences_map", GoogleMap.MAP_TYPE_HYBRID);
                break;


        }
        // The result is set before onBackPressed finishes the activity, so a caller that started
        // this screen with startActivityForResult receives RESULT_OK.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK,returnIntent);
        onBackPressed();

    }

    /**
     * Deselects all three rows; onClick calls it before selecting the chosen one.
     */
    private void disableSelecteds() {
        settingsMapSatelit.setSelected(false);
        settingsMapStreet.setSelected(false);
        settingsMapHybrid.setSelected(false);
    }
}
