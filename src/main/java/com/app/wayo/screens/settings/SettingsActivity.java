/*
 * Settings menu: it opens sub-screens for map type, locale and SOS contacts, the get-started
 * wizard, and external help and about pages picked by the stored locale, and it shows the current
 * map type, locale and app version. onCreate binds every row and label, then init sets up the
 * toolbar, registers this activity as the click listener for all rows and fills the labels from
 * shared preferences. onClick dispatches on the clicked view's id, starting sub-screens for a
 * result where a refresh is needed. onActivityResult refreshes the matching label when a
 * sub-screen returns RESULT_OK, rebuilds the screen after a locale change, and for REQUEST_GPS
 * sends the stored location settings to the server.
 */
package com.app.wayo.screens.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.entities.httpRequest.users.UpdateConfigParamsRequest;
import com.app.wayo.screens.settings.locale.LocaleSettingsActivity;
import com.app.wayo.screens.settings.map.MapSettingsActivity;
import com.app.wayo.screens.sosconfig.SosSettingsActivity;
import com.app.wayo.screens.welcome.fragments.wizard.WizardActivity;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;
import com.google.android.gms.maps.GoogleMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_USER_ID="param_user_id";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * decide which label or action to refresh.
     */
    public static final int REQUEST_LOCALE = 80;
    public static final int REQUEST_GPS = 81;
    public static final int REQUEST_MAP = 82;
    public static final int REQUEST_SOS = 84;

    Toolbar toolbar;
    TextView toolbarTitle;

    LinearLayout settingsGps;
    LinearLayout settingsMap;
    LinearLayout settingsLocale;
    LinearLayout settingsProblems;
    LinearLayout settingsAboutUs;
    LinearLayout settingsSos;
    LinearLayout settingsGetStarted;

    TextView settingsMapSelected;
    TextView settingsLocaleSelected;

    TextView settingsVersionCode;

    SharedPreferencesManager sharedPreferencesManager;

    CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        settingsGps = (LinearLayout) findViewById(R.id.settings_gps);
        settingsMap = (LinearLayout) findViewById(R.id.settings_map);
        settingsLocale = (LinearLayout) findViewById(R.id.settings_locale);
        settingsProblems = (LinearLayout) findViewById(R.id.settings_problems);
        settingsAboutUs = (LinearLayout) findViewById(R.id.settings_about_us);
        settingsSos = (LinearLayout) findViewById(R.id.settings_sos);
        settingsGetStarted = (LinearLayout) findViewById(R.id.settings_get_started);
        settingsMapSelected = (TextView)findViewById(R.id.settings_map_selected);
        settingsLocaleSelected = (TextView)findViewById(R.id.settings_locale_selected);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);
        settingsVersionCode = (TextView)findViewById(R.id.settings_version_code);

        init();
    }

    /**
     * Sets up the toolbar with a back arrow that calls onBackPressed, wires the rows, and fills
     * the locale, map and version labels.
     */
    void init() {
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.settings_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The activity itself is the listener for every row; onClick tells them apart by view id.
        settingsGps.setOnClickListener(this);
        settingsMap.setOnClickListener(this);
        settingsLocale.setOnClickListener(this);
        settingsProblems.setOnClickListener(this);
        settingsAboutUs.setOnClickListener(this);
        settingsSos.setOnClickListener(this);
        settingsGetStarted.setOnClickListener(this);

        sharedPreferencesManager = new SharedPreferencesManager(this);
        // The stored locale code (empty if unset) is turned into a display name for the label.
        settingsLocaleSelected.setText(Utils.getLocaleName(getApplication(), sharedPreferencesManager.readPreference("shared_preferences_locale", "")));

        // Map label: the stored int is compared with GoogleMap constants, with normal as default,
        // so a fresh install shows the street label; satellite shows the satellite label, and any
        // other value, such as hybrid or terrain, shows the hybrid label.
        if(sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL)==GoogleMap.MAP_TYPE_NORMAL) {
            settingsMapSelected.setText(getString(R.string.settings_map_street));

        } else if (sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL)==GoogleMap.MAP_TYPE_SATELLITE) {
            settingsMapSelected.setText(getString(R.string.settings_map_satelit));

        } else {
            settingsMapSelected.setText(getString(R.string.settings_map_hybrid));
        }

        // The version name comes from the package manager; if the lookup throws
        // NameNotFoundException, the label keeps its layout text.
        try {
            String verName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            settingsVersionCode.setText(getString(R.string.version_code, verName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // One Intent is reused; only the cases that set its class use it, while the web cases
        // build their own.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.settings_map:
                intent.setClass(this, MapSettingsActivity.class);
                startActivityForResult(intent, REQUEST_MAP);
                break;
            case R.id.settings_locale:
                intent.setClass(this, LocaleSettingsActivity.class);
                startActivityForResult(intent, REQUEST_LOCALE);
                break;
            case R.id.settings_sos:
                intent.setClass(this, SosSettingsActivity.class);
                startActivityForResult(intent, REQUEST_SOS);
                break;
            case R.id.settings_problems:
                // Help page language: a stored locale of "es" opens the Spanish page; any other
                // value, or none (default "en"), opens the English one.
                if(sharedPreferencesManager.readPreference("shared_preferences_locale", "en").equals("es")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://locator.example/faq/"));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://locator.example/faq-en/"));
                    startActivity(browserIntent);
                }
                break;
            case R.id.settings_about_us:
                if(sharedPreferencesManager.readPreference("shared_preferences_locale", "en").equals("es")){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://locator.example/sobre-nosotros/"));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://locator.example/about-us/"));
                    startActivity(browserIntent);
                }
                break;
            case R.id.settings_get_started:
                // The wizard is told it was opened from settings, and it is started without
                // waiting for a result.
                intent.setClass(this, WizardActivity.class);
                intent.putExtra(WizardActivity.PARAM_COME_FROM_SETTINGS, true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A local manager shadows the field but reads the same preferences the sub-screens wrote
        // to.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);

        if(requestCode == REQUEST_LOCALE){
            if (resultCode == RESULT_OK) {
                // recreate() rebuilds the activity so its views and strings are reloaded after the
                // locale change.
                settingsLocaleSelected.setText(Utils.getLocaleName(getApplication(), sharedPreferencesManager.readPreference("shared_preferences_locale", "")));
                recreate();
            }
        } else if(requestCode == REQUEST_MAP){
            if (resultCode == RESULT_OK) {
                // Same three-way map label mapping as in init, rerun with the value the map screen
                // just saved.
                if(sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL)==GoogleMap.MAP_TYPE_NORMAL) {
                    settingsMapSelected.setText(getString(R.string.settings_map_street));
                } else if (sharedPreferencesManager.readIntPreference("shared_preferences_map", GoogleMap.MAP_TYPE_NORMAL)==GoogleMap.MAP_TYPE_SATELLITE) {
                    settingsMapSelected.setText(getString(R.string.settings_map_satelit));
                } else {
                    settingsMapSelected.setText(getString(R.string.settings_map_hybrid));
                }
            }
        } else if(requestCode == REQUEST_GPS){
            if (resultCode == RESULT_OK) {
                String token = new SharedPreferencesManager(this).readPreference("shared_preferences_token", "");
                String gpsProvider = "";
                // Provider code 2, which is also the default, selects GPS; any other stored value
                // selects the network provider.
                if(sharedPreferencesManager.readIntPreference("shared_preferences_gps_provider", 2) == 2)
                    gpsProvider = LocationManager.GPS_PROVIDER;
                else
                    gpsProvider = LocationManager.NETWORK_PROVIDER;
                int minDistance = Utils.getMinDistanceByPreferences(this);
                int minInterval = Utils.getMinIntervalByPreferences(this);
                // Accuracy defaults to 100 and power to 2 when unset; accuracy is converted by the
                // helper below before it is logged and sent.
                int accuracy = sharedPreferencesManager.readIntPreference("shared_preferences_gps_precision", 100);
                int power = sharedPreferencesManager.readIntPreference("shared_preferences_gps_power", 2);

                accuracy = Utils.migrateLocationRequestPriorityConstants(accuracy);

                // Records the exact values about to be sent, in the order provider, distance,
                // interval, accuracy, power.
                Utils.writeLog(getApplicationContext(), "SETTINGSACTIVITY --> Change settings[provider:"+gpsProvider+", distance:"+minDistance+", interval:"+minInterval+", accuracy:"+accuracy+", power:"+power+"]");

                UsersService service = ServicesFactory.getInstance().getUsersService();
                // The request is sent without checking the outcome: both callbacks are empty, so
                // the user sees nothing on success or failure.
                Call<Void> response = service.updateConfigParams(new UpdateConfigParamsRequest(token, minInterval, minDistance, accuracy, power, gpsProvider));
                response.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
            }
        } else if(requestCode == REQUEST_SOS){
            if (resultCode == RESULT_OK){
                // Confirms that the SOS contacts were saved, but only when the SOS screen returns
                // RESULT_OK.
                Utils.showSnackBar(coordinatorLayout, getString(R.string.sos_contacts_update_correctly), Snackbar.LENGTH_LONG);
            }
        }
    }

    private enum dialogType{
        BATTERY,MAP,LOCALE
    }
}
