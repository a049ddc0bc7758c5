/*
 * Lets the user pick the app's display language from thirteen rows, each tied to a two-letter
 * language code. onCreate inflates the layout and binds the toolbar and rows, then calls init.
 * init sets up the toolbar, makes this activity the click listener for every row, and marks the
 * row that matches the stored "shared_preferences_locale" value, or the device language when
 * nothing is stored. A row click clears all selections and selects that row. It then applies the
 * code through Utils and UtilsForLanguage, sets RESULT_OK and leaves the screen.
 */
package com.app.wayo.screens.settings.locale;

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
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.app.wayo.utils.UtilsForLanguage;

import java.util.Locale;

/**
 * The activity is its own row click listener, so one onClick switch on the view id handles every
 * language row.
 */
public class LocaleSettingsActivity extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * One row per language; each suffix is the language code that the row applies, and onCreate
     * binds each row to its settings_locale_* view id.
     */
    RelativeLayout settingsLocaleAr;
    RelativeLayout settingsLocaleCa;
    RelativeLayout settingsLocaleDe;
    RelativeLayout settingsLocaleEn;
    RelativeLayout settingsLocaleEs;
    RelativeLayout settingsLocaleFr;
    RelativeLayout settingsLocaleHi;
    RelativeLayout settingsLocaleIt;
    RelativeLayout settingsLocaleJa;
    RelativeLayout settingsLocaleKo;
    RelativeLayout settingsLocalePt;
    RelativeLayout settingsLocaleRu;
    RelativeLayout settingsLocaleZh;

    /**
     * Created in init, so it stays null until onCreate has called init.
     */
    SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before the findViewById calls below, since the lookups search
        // the inflated layout and would otherwise find nothing.
        setContentView(R.layout.activity_locale_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        settingsLocaleAr = (RelativeLayout) findViewById(R.id.settings_locale_ar);
        settingsLocaleCa = (RelativeLayout) findViewById(R.id.settings_locale_ca);
        settingsLocaleDe = (RelativeLayout) findViewById(R.id.settings_locale_de);
        settingsLocaleEn = (RelativeLayout) findViewById(R.id.settings_locale_en);
        settingsLocaleEs = (RelativeLayout) findViewById(R.id.settings_locale_es);
        settingsLocaleFr = (RelativeLayout) findViewById(R.id.settings_locale_fr);
        settingsLocaleHi = (RelativeLayout) findViewById(R.id.settings_locale_hi);
        settingsLocaleIt = (RelativeLayout) findViewById(R.id.settings_locale_it);
        settingsLocaleJa = (RelativeLayout) findViewById(R.id.settings_locale_ja);
        settingsLocaleKo = (RelativeLayout) findViewById(R.id.settings_locale_ko);
        settingsLocalePt = (RelativeLayout) findViewById(R.id.settings_locale_pt);
        settingsLocaleRu = (RelativeLayout) findViewById(R.id.settings_locale_ru);
        settingsLocaleZh = (RelativeLayout) findViewById(R.id.settings_locale_zh);
        // Called last because init registers listeners and sets selection on every field bound
        // above.
        init();
    }

    void init() {


        sharedPreferencesManager = new SharedPreferencesManager(this);

        // Once the toolbar is the support action bar, the getSupportActionBar calls that follow
        // configure this toolbar.
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getString(R.string.settings_locale));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        // The navigation arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar title is hidden because the screen shows its title in toolbarTitle,
            // set above.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // All rows share this activity's onClick, which tells them apart by view id.
        settingsLocaleAr.setOnClickListener(this);
        settingsLocaleCa.setOnClickListener(this);
        settingsLocaleDe.setOnClickListener(this);
        settingsLocaleEn.setOnClickListener(this);
        settingsLocaleEs.setOnClickListener(this);
        settingsLocaleFr.setOnClickListener(this);
        settingsLocaleHi.setOnClickListener(this);
        settingsLocaleIt.setOnClickListener(this);
        settingsLocaleJa.setOnClickListener(this);
        settingsLocaleKo.setOnClickListener(this);
        settingsLocalePt.setOnClickListener(this);
        settingsLocaleRu.setOnClickListener(this);
        settingsLocaleZh.setOnClickListener(this);

        // Starts as "en" and becomes the device language only when the stored value is empty or
        // null. Example: nothing stored on a device set to French gives defaulLocale "fr", so the
        // reads below return "fr" and the French row is selected.
        String defaulLocale = "en";
        if(StringUtils.isEmptyOrNull(sharedPreferencesManager.readPreference("shared_preferences_locale","")))
        {
            defaulLocale = Locale.getDefault().getLanguage();
        }

        // Each branch reads the preference again with the same default. A code outside the
        // thirteen listed, such as "nl", reaches the final else and selects the English row.
        if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("ar")) {
            settingsLocaleAr.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("ca")) {
            settingsLocaleCa.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("de")) {
            settingsLocaleDe.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("en")) {
            settingsLocaleEn.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("es")) {
            settingsLocaleEs.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("fr")) {
            settingsLocaleFr.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("hi")) {
            settingsLocaleHi.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("it")) {
            settingsLocaleIt.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("ja")) {
            settingsLocaleJa.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("ko")) {
            settingsLocaleKo.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("pt")) {
            settingsLocalePt.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("ru")) {
            settingsLocaleRu.setSelected(true);
        } else if (sharedPreferencesManager.readPreference("shared_preferences_locale", defaulLocale).equals("zh")) {
            settingsLocaleZh.setSelected(true);
        }else {
            settingsLocaleEn.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Stays "en" only if the clicked view's id matches no case; every row registered in init
        // matches one case.
        String locale = "en";
        switch (view.getId()) {
            case R.id.settings_locale_ar:
                // Clearing every row first keeps only one row selected.
                disableSelecteds();
                settingsLocaleAr.setSelected(true);
                // Applies the code through the application context; locale is then set to the same
                // code so that the UtilsForLanguage calls after the switch use it.
                Utils.changeLocale(getApplication(), "ar");
                locale = "ar";
                break;

            case R.id.settings_locale_ca:
                disableSelecteds();
                settingsLocaleCa.setSelected(true);
                Utils.changeLocale(getApplication(), "ca");
                locale = "ca";
                break;

            case R.id.settings_locale_de:
                disableSelecteds();
                settingsLocaleDe.setSelected(true);
                Utils.changeLocale(getApplication(), "de");
                locale = "de";
                break;

            case R.id.settings_locale_en:
                disableSelecteds();
                settingsLocaleEn.setSelected(true);
                Utils.changeLocale(getApplication(), "en");
                locale = "en";
                break;

            case R.id.settings_locale_es:
                disableSelecteds();
                settingsLocaleEs.setSelected(true);
                Utils.changeLocale(getApplication(), "es");
                locale = "es";
                break;

            case R.id.settings_locale_fr:
                disableSelecteds();
                settingsLocaleFr.setSelected(true);
                Utils.changeLocale(getApplication(), "fr");
                locale = "fr";
                break;

            case R.id.settings_locale_hi:
                disableSelecteds();
                settingsLocaleHi.setSelected(true);
                Utils.changeLocale(getApplication(), "hi");
                locale = "hi";
                break;

            case R.id.settings_locale_it:
                disableSelecteds();
                settingsLocaleIt.setSelected(true);
                Utils.changeLocale(getApplication(), "it");
                locale = "it";
                break;

            case R.id.settings_locale_ja:
                disableSelecteds();
                settingsLocaleJa.setSelected(true);
                Utils.changeLocale(getApplication(), "ja");
                locale = "ja";
                break;

            case R.id.settings_locale_ko:
                disableSelecteds();
                settingsLocaleKo.setSelected(true);
                Utils.changeLocale(getApplication(), "ko");
                locale = "ko";
                break;

            case R.id.settings_locale_pt:
                disableSelecteds();
                settingsLocalePt.setSelected(true);
                Utils.changeLocale(getApplication(), "pt");
                locale = "pt";
                break;

            case R.id.settings_locale_ru:
                disableSelecteds();
                settingsLocaleRu.setSelected(true);
                Utils.changeLocale(getApplication(), "ru");
                locale = "ru";
                break;

            case R.id.settings_locale_zh:
                disableSelecteds();
                settingsLocaleZh.setSelected(true);
                Utils.changeLocale(getApplication(), "zh");
                locale = "zh";
                break;
        }
        // Both calls receive the chosen code, and recreate rebuilds this activity so its views are
        // redrawn with the updated resources.
        UtilsForLanguage.currentLanguage(this, locale);
        UtilsForLanguage.updateResources(this, locale);
        recreate();
        Intent returnIntent = new Intent();
        // The caller receives RESULT_OK only if it started this screen with
        // startActivityForResult; the result is set before onBackPressed finishes the activity.
        setResult(Activity.RESULT_OK,returnIntent);
        returnIntent.putExtra("",true);
        onBackPressed();

    }

    /**
     * Deselects all thirteen rows; onClick calls it before selecting one, so the rows behave as a
     * single-choice list.
     */
    private void disableSelecteds() {
        settingsLocaleAr.setSelected(false);
        settingsLocaleCa.setSelected(false);
        settingsLocaleDe.setSelected(false);
        settingsLocaleEn.setSelected(false);
        settingsLocaleEs.setSelected(false);
        settingsLocaleFr.setSelected(false);
        settingsLocaleHi.setSelected(false);
        settingsLocaleIt.setSelected(false);
        settingsLocaleJa.setSelected(false);
        settingsLocaleKo.setSelected(false);
        settingsLocalePt.setSelected(false);
        settingsLocaleRu.setSelected(false);
        settingsLocaleZh.setSelected(false);
    }
}
