/*
 * Shows and edits the user's SOS contacts. onCreate binds the views and reads a snackbar flag from
 * the launching intent, then init sets up the toolbar, reads the stored token and calls
 * loadContacts. loadContacts fetches the contacts asynchronously and gives them to a list adapter;
 * on any error it shows the empty view and a retry snackbar. setSOSContacts posts the chosen
 * contact ids, rewrites the local Realm copy of the SOS contacts and returns RESULT_OK to the
 * caller. The token read once in init is captured by every retry closure, so each retry reuses it.
 */
package com.app.wayo.screens.sosconfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.adapters.SosSettingsAdapter;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.database.RealmSOSContact;
import com.app.wayo.entities.httpRequest.users.SOSRequest;
import com.app.wayo.entities.httpResponse.users.SOSContact;
import com.app.wayo.entities.httpResponse.users.SOSContactsResponse;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Screen state: the views are looked up once in onCreate, while the adapter and progress dialog
 * are replaced on each load.
 */
public class SosSettingsActivity extends BaseActivity {

    CoordinatorLayout coordinatorLayout;

    Toolbar toolbar;

    TextView toolbarTitle;

    ListView contactsList;

    RelativeLayout contactsEmpty;

    /**
     * Rebuilt on every 200 response, so the list always shows only the latest fetched data; it
     * also receives the token and the coordinator layout.
     */
    SosSettingsAdapter adapter;

    /**
     * Intent extra key; when it is true, a long snackbar with the empty-contacts advice appears
     * once during init.
     */
    public static final String PARAM_SHOW_SNACKBAR = "param_show_snackbar";

    /**
     * Defaults to false when the launching intent lacks the extra.
     */
    boolean showSnackBar;

    SharedPreferencesManager sharedPreferencesManager;
    /**
     * Reassigned by each loadContacts call, and the callbacks dismiss whichever dialog is current
     * at that moment.
     */
    CustomProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which otherwise would find no views.
        setContentView(R.layout.activity_sos_settings);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        contactsList = (ListView) findViewById(R.id.contacts_list);
        contactsEmpty = (RelativeLayout) findViewById(R.id.contacts_empty);

        // Read before init because init checks it.
        showSnackBar = getIntent().getBooleanExtra(PARAM_SHOW_SNACKBAR, false);

        init();
    }

    void init() {
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.settings_sos));
        // These calls rely on setSupportActionBar having just bound the toolbar as the action bar.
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
            // The built-in title is hidden because toolbarTitle already shows the screen name.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        sharedPreferencesManager = new SharedPreferencesManager(this);
        // A missing token yields an empty string, which is still sent with the request.
        final String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");

        if (showSnackBar) {
            Utils.showSnackBar(coordinatorLayout, getString(R.string.sos_contacts_empty_advice), Snackbar.LENGTH_LONG);
        }

        loadContacts(token);
    }

    private void loadContacts(final String token) {
        // Hides the empty view while the request is pending, so a retry clears the empty state
        // left by an earlier failure.
        contactsEmpty.setVisibility(View.GONE);
        progressDialog = new CustomProgressDialog(this);

        UsersService service = ServicesFactory.getInstance().getUsersService();
        final Call<SOSContactsResponse> response = service.getSOSContacts(token);

        // The request runs in the background; Retrofit on Android delivers these callbacks on the
        // main thread, which allows the view updates inside them.
        response.enqueue(new Callback<SOSContactsResponse>() {
            @Override
            public void onResponse(Call<SOSContactsResponse> call, Response<SOSContactsResponse> response) {

                if (response != null) {
                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, takes the error branch.
                    if (response.code() == 200) {

                        final List<SOSContact> data = response.body().getContacts();

                        // Uses the application context rather than the activity.
                        adapter = new SosSettingsAdapter(getApplicationContext(), data, token, coordinatorLayout);
                        contactsList.setAdapter(adapter);

                        progressDialog.dismiss();
                        contactsEmpty.setVisibility(View.GONE);
                        contactsList.setVisibility(View.VISIBLE);

                    } else {
                        progressDialog.dismiss();
                        // Shows the empty view on error so the screen is not left blank.
                        contactsEmpty.setVisibility(View.VISIBLE);

                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The retry repeats the whole load with the same captured
                                        // token.
                                        loadContacts(token);
                                    }
                                });
                    }
                } else {
                    progressDialog.dismiss();
                    contactsEmpty.setVisibility(View.VISIBLE);

                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadContacts(token);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<SOSContactsResponse> call, Throwable t) {
                // Reached when no HTTP response arrives at all, for example on a network error; it
                // is handled the same way as a bad status code.
                progressDialog.dismiss();
                contactsEmpty.setVisibility(View.VISIBLE);

                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadContacts(token);
                            }
                        });
            }
        });
    }

    /**
     * Sends the selected contact ids to the server. When a successful response arrives, it
     * replaces the stored contacts and closes this screen.
     */
    private void setSOSContacts(final String token, final List<SOSContact> selectedUsers) {
        // Keeps the ids in the same order as selectedUsers, and presizes the list to that count.
        final List<String> selectedIds = new ArrayList<>(selectedUsers.size());
        for (SOSContact c : selectedUsers) {
            selectedIds.add(c.getUserId());
        }

        UsersService service = ServicesFactory.getInstance().getUsersService();
        final Call<Void> response = service.setSOSContacts(new SOSRequest(token, selectedIds));
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // An error answer saved nothing, so it offers the retry as a failure does.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Replace the locally stored SOS contacts with the selected ones
                Realm realm = Realm.getDefaultInstance();
                // The query returns every stored SOS contact, so the delete below empties the
                // whole table before refilling it.
                RealmResults<RealmSOSContact> results = realm.where(RealmSOSContact.class).findAll();
                realm.beginTransaction();
                // Realm only allows deletion inside a write transaction, hence the begin and
                // commit around it.
                results.deleteAllFromRealm();
                realm.commitTransaction();

                RealmSOSContact contact;

                for (SOSContact c : selectedUsers) {
                    // Each contact is written and committed in its own transaction, so the table
                    // is refilled one row at a time with only the fields copied here.
                    realm.beginTransaction();
                    contact = realm.createObject(RealmSOSContact.class);
                    contact.setUserId(c.getUserId());
                    contact.setName(c.getName());
                    contact.setPhone(c.getPhoneNumber());
                    contact.setAvatarUrl(c.getAvatarUrl());
                    realm.commitTransaction();
                }

                // The intent carries no data; the caller learns only that the save succeeded.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                // setResult must come before the screen closes, or the caller would not receive
                // RESULT_OK.
                onBackPressed();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The retry resends the same selection with the same token; nothing local has
                // changed at this point.
                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setSOSContacts(token, selectedUsers);
                            }
                        });
            }
        });
    }
}
