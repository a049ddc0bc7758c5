/*
 * Lets the user search for groups near their last known position and ask to join one. onCreate
 * binds the views and calls init, which reads the position and the stored token and fires the
 * first search with empty text at page 0. Pressing the keyboard search action reruns page 0 with
 * the typed text, and scrolling near the end of the list makes the endless scroll listener request
 * later pages with that same text. A page-0 result rebuilds the adapter through fillList with
 * recommended and nearest groups, while later pages append nearest groups until an empty page
 * stops paging. A successful join to a non-moderated group sets updateGroups, which onBackPressed
 * returns to the calling screen.
 */
package com.app.wayo.screens.searchgroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.adapters.SearchGroupsAdapter;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.httpRequest.groups.JoinRejectGroupRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.groups.SearchGroupResponse;
import com.app.wayo.listeners.EndlessScrollListener;
import com.app.wayo.listeners.OnGroupClickListener;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGroupsActivity extends BaseActivity {


    public static final String PARAM_LATITUDE="param_latitude";
    public static final String PARAM_LONGITUDE="param_longitude";

    //UI
    Toolbar toolbar;
    TextView toolbarTitle;
    EditText searchEditText;
    RecyclerView groupsList;
    CoordinatorLayout coordinatorLayout;

    //Service
    GroupsService service;

    //List data
    EndlessScrollListener endlessScrollListenerRecyclerView;
    LinearLayoutManager linearLayoutManager;
    SearchGroupsAdapter adapter;
    /**
     * Sent with every search request; they keep their default 0.0 when the position lookup in init
     * fails.
     */
    double latitude;
    double longitude;
    /**
     * Read once in init from shared preferences (empty string if nothing is stored) and sent with
     * every search and join request.
     */
    String token;
    SharedPreferencesManager sharedPreferencesManager;
    /**
     * Last submitted query; the scroll listener reuses it so that later pages match the same
     * search; it starts empty, so the first search sends "".
     */
    String currentText = "";

    //Result
    boolean updateGroups=false;

    //Custom loader
    CustomProgressDialog progressDialog;

    //SnackBar
    Snackbar snackbar = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_groups);

        coordinatorLayout =(CoordinatorLayout)findViewById(R.id.coordinator_layout);

        groupsList = (RecyclerView) findViewById(R.id.groups_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);

        init();
    }

    /**
     * The first searchGroups call is made before the scroll listener is created; this works
     * because Retrofit on Android delivers callbacks on the main thread after init returns, and
     * fillList needs that listener to exist.
     */
    void init() {
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.search_groups_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Any link in this chain may be missing, so failures are swallowed and the coordinates
        // keep their previous values.
        try {
            latitude = GlobalDataManager.getInstance(this).getGlobalData().getUser().getLastPosition().getLatitude();
            longitude = GlobalDataManager.getInstance(this).getGlobalData().getUser().getLastPosition().getLongitude();
        } catch (Exception e) {}

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        sharedPreferencesManager = new SharedPreferencesManager(this);
        token = sharedPreferencesManager.readPreference("shared_preferences_token", "");

        linearLayoutManager = new LinearLayoutManager(this);

        service = ServicesFactory.getInstance().getGroupsService();

        searchGroups(currentText, 0);

        // onLoadMore receives the page the listener wants next; the listener only starts firing
        // once fillList attaches it to the list.
        endlessScrollListenerRecyclerView = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                searchGroups(currentText, current_page);
            }
        };

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is handled; returning true consumes it, and any other
                // action returns false so it gets default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ){
                    currentText = v.getText().toString();
                    searchGroups(currentText, 0);
                    Utils.hideKeyboard(searchEditText, getApplicationContext());
                    result = true;
                }
                return result;
            }
        });
    }

    /*
     * Call webservice to search groups
     * @param text
     * @param page, if page == 0 shows the loader of the beginning, if page > 0 shows the loader bottom of the list
     */
    private void searchGroups(final String text, final int page){

        // Clears an old retry bar so it cannot rerun a stale search alongside the new one.
        if(snackbar != null)
            snackbar.dismiss();
        // Only page 0 shows the full-screen loader and hides the list; later pages rely on the
        // bottom loader row that fillList enabled in the adapter.
        if(page == 0)
            showLoader();

        Call<SearchGroupResponse> response = service.searchGroups(token, latitude, longitude, page, text);
        response.enqueue(new Callback<SearchGroupResponse>() {
            @Override
            public void onResponse(Call<SearchGroupResponse> call, Response<SearchGroupResponse> response) {
                if(response != null) {
                    if(response.code() == 200){
                        // Paging case: for example, if page 3 comes back with zero nearest groups,
                        // paging stops and the bottom loader row is removed; otherwise the groups
                        // are appended to the existing adapter.
                        if(page > 0) { //Load more data in the list
                            if (response.body().getNearest().size() == 0) {
                                endlessScrollListenerRecyclerView.stop(true);
                                adapter.hideLoader();
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.addNearest(response.body().getNearest());
                            }
                        } else {
                            if(response.code() == 401){ //Token expired
                                tokenExpired();
                            } else { //All groups
                                // Page 0 builds a new adapter every time, so a new query replaces
                                // the old list instead of appending to it.
                                fillList(response.body().getRecommended(), response.body().getNearest());
                            }
                        }
                        // Runs after both page 0 and later pages; it dismisses whichever progress
                        // dialog showLoader created most recently.
                        hideLoader();
                    } else if(response.code() == 401){ //Token expired
                        hideLoader();
                        tokenExpired();
                    } else {
                        hideLoader();
                        // The retry reuses the same text and page, so a failed page 3 is retried
                        // as page 3, not from the start.
                        showRetrySearchSnackBar(text, page);
                    }
                } else {
                    hideLoader();
                    showRetrySearchSnackBar(text, page);
                }
            }

            @Override
            public void onFailure(Call<SearchGroupResponse> call, Throwable t) {
                hideLoader();
                showRetrySearchSnackBar(text, page);
            }
        });
    }

    /*
     * Show a Snack bar for retry search
     */
    void showRetrySearchSnackBar(final String text, final int page) {
        // The retry button reruns searchGroups with the captured text and page; the bar is stored
        // so that search can dismiss it.
        snackbar = Utils.showSnackBar(coordinatorLayout, getResources().getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchGroups(text, page);
            }
        });
    }

    /*
     * Init the adapter and fill the list with recommended and nearest groups.
     * @params: recommendedGroupList, nearestGroupList
     */
    private void fillList(List<GroupInfoData> recommendedGroupList, List<GroupInfoData> nearestGroupList) {
        // Both lists go to the adapter together; tapping a group opens a confirmation dialog, and
        // only Accept sends the join request.
        adapter = new SearchGroupsAdapter(
            this, recommendedGroupList,
            nearestGroupList,
            new OnGroupClickListener() {
                @Override
                public void onItemClick(final GroupInfoData item) {
                    new AlertDialog.Builder(SearchGroupsActivity.this)
                        .setTitle(getString(R.string.search_group_dialog_title))
                        .setMessage(getString(R.string.search_group_dialog_question))
                        .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Join request carries the stored token and the tapped group's id;
                            // Cancel does nothing.
                            Call<Void> response = service.joinGroup(new JoinRejectGroupRequest(token, item.getId()));
                            response.enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    if (response != null) {
                                        if (response.code() == 200) {
                                            // Moderated groups only show a message on success;
                                            // only non-moderated joins mark updateGroups for the
                                            // home screen.
                                            if (item.isModeration()) {
                                                Utils.showSnackBar(coordinatorLayout, getString(R.string.search_group_moderated), Snackbar.LENGTH_LONG);
                                            } else {
                                                updateGroups=true;
                                            }
                                            // On success the item is marked as selected in the
                                            // adapter in both the moderated and non-moderated
                                            // cases.
                                            adapter.addSelected(item);
                                        } else if(response.code() == 403){
                                            Utils.showSnackBar(coordinatorLayout, getString(R.string.search_group_limit_exceeded), Snackbar.LENGTH_LONG);
                                        } else {
                                            Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
                                        }
                                    } else {
                                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
                                }
                            });
                        }
                    }).show();

                }
            });
        // Attaches the fresh adapter and the scroll listener; stop(false) re-enables paging in
        // case an earlier empty page had stopped it, and showLoader adds the bottom loader row for
        // the next page.
        groupsList.setLayoutManager(linearLayoutManager);
        groupsList.setAdapter(adapter);
        groupsList.setOnScrollListener(endlessScrollListenerRecyclerView);
        endlessScrollListenerRecyclerView.stop(false);
        adapter.showLoader();
    }

    /*
     * To close the activity and send the result to previous one.
     */
    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK, carrying the updateGroups flag whether or not any join
        // happened; the toolbar arrow also routes here.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ActivityHome.PARAM_UPDATE_GROUPS, updateGroups);
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }

    /*
     * Show the progress dialog loader and hide the group list
     */
    private void showLoader() {
        // A new progress dialog is created for every page-0 search, and the field keeps only the
        // newest one for hideLoader to dismiss.
        groupsList.setVisibility(View.GONE);
        progressDialog = new CustomProgressDialog(this);
    }

    /*
     * Show the group list and hide the progress dialog
     */
    private void hideLoader(){
        groupsList.setVisibility(View.VISIBLE);
        progressDialog.dismiss();
    }

    /*
     * Dialog to back to the login for expired token error
     */
    private void tokenExpired(){
        // Sends the user to the login screen when the server answers 401.
        Utils.goToLoginTokenExpired(this, getApplicationContext());
    }
}
