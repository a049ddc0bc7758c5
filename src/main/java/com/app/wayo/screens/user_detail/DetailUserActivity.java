/*
 * Shows one group member's details and, for the group's owner, lets them remove that member.
 * onCreate reads the user, the group id and two flags from the intent extras, and init fills the
 * toolbar, name, phone and avatar from them. The kick-out button appears only when the group is
 * the viewer's own and the shown user is someone else. Tapping it asks for confirmation before
 * kickOut posts the request. On success the activity returns the removed user's id to its caller
 * and finishes; a 401 sends the user to login, and other failures restore the button and show a
 * snackbar.
 */
package com.app.wayo.screens.user_detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.entities.httpRequest.groups.GroupKickOutRequest;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.group_management.GroupGestionActivity;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailUserActivity extends BaseActivity {

    /****** CONSTANTS ******/
    public static final String PARAM_USER = "param_user";
    /**
     * Together with PARAM_USER, these keys name the intent extras that onCreate reads; a missing
     * boolean extra reads as false.
     */
    public static final String PARAM_GROUP_ID = "param_group_id";
    public static final String PARAM_IS_MINE = "param_is_mine";
    public static final String PARAM_ITS_ME = "param_its_me";

    /****** VIEWS ******/
    CoordinatorLayout coordinatorLayout;

    Toolbar toolbar;
    TextView toolbarTitle;
    TextView userDetailName;
    TextView userDetailPhone;
    ImageView userDetailAvatarImage;
    Button detailUserKickOut;
    LinearLayout progressBar;
    /****** DATA ******/
    UserData user;
    String groupId;
    /**
     * The kick-out button is shown only when isMine is true and itsMe is false.
     */
    boolean isMine;
    boolean itsMe;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /****** SET LAYOUT ******/
        setContentView(R.layout.activity_user_detail);

        /****** INITIALIZE VIEWS ******/
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        userDetailName = findViewById(R.id.user_detail_name);
        userDetailPhone = findViewById(R.id.user_detail_phone);
        userDetailAvatarImage = findViewById(R.id.user_detail_avatar_image);
        detailUserKickOut = findViewById(R.id.detail_user_kick_out);
        progressBar = findViewById(R.id.progress_bar);

        /****** OBTAIN DATA ******/
        user = getIntent().getExtras().getParcelable(PARAM_USER);
        // getExtras() must be non-null and must hold a UserData under PARAM_USER, because init
        // dereferences user immediately.
        groupId = getIntent().getExtras().getString(PARAM_GROUP_ID);
        isMine = getIntent().getExtras().getBoolean(PARAM_IS_MINE);
        itsMe = getIntent().getExtras().getBoolean(PARAM_ITS_ME);

        /****** INIT ******/
        init();
    }

    void init() {

        /****** SETUP TOOLBAR ******/
        setSupportActionBar(toolbar);
        // An empty or null name falls back to the phone as the toolbar title, while the name field
        // below is set to the name as it is.
        if (StringUtils.isEmptyOrNull(user.getName())) {
            toolbarTitle.setText(user.getPhone());
        } else {
            toolbarTitle.setText(user.getName());
        }

        // Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because toolbarTitle shows the name or phone instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);

        }

        /****** SHOW DATA ON VIEWS ******/
        // Name and phone
        userDetailName.setText(user.getName());
        userDetailPhone.setText(user.getPhone());

        // Image
        if (StringUtils.isEmptyOrNull(user.getAvatarUrl())) {
            // Without an avatar URL, Picasso loads the bundled default image.
            Picasso.with(this).load(R.drawable.avatar_default).into(userDetailAvatarImage);
        } else {
            Picasso.with(this).load(user.getAvatarUrl()).into(userDetailAvatarImage);
        }

        /****** KICK OUT BUTTON ******/
        if (isMine && !itsMe) {
            detailUserKickOut.setVisibility(View.VISIBLE);
            detailUserKickOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showKickOutPopup();
                }
            });
        } else {
            detailUserKickOut.setVisibility(View.GONE);
        }
    }

    /**
     * Show a popup to confirm the kick out
     */
    private void showKickOutPopup() {
        // Only the positive button calls kickOut; the negative one just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.group_gestion_kick_out_question))
                .setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        kickOut();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * Http call to kick out the user
     */
    private void kickOut() {
        // Show loader
        showLoader();

        // Call
        String token = new SharedPreferencesManager(getApplicationContext()).readPreference("shared_preferences_token", "");
        GroupsService groupsService = ServicesFactory.getInstance().getGroupsService();
        // The request identifies the caller by the saved session token and names the group and the
        // member to remove; if no token is stored, an empty string is sent.
        Call<Void> response = groupsService.kickOut(new GroupKickOutRequest(token, groupId, user.getId()));
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, final Response<Void> response) {
                // Only code 200 counts as success; any other 2xx code falls into the unknown-error
                // branch. A null response does nothing and leaves the loader showing.
                if (response != null) {
                    if (response.code() == 200) {
                        // Success
                        Intent returnIntent = new Intent();
                        // The removed member's id is returned under GroupGestionActivity's key
                        // with RESULT_OK for the calling screen to read. The loader is not hidden
                        // on this path because the activity finishes.
                        returnIntent.putExtra(GroupGestionActivity.PARAM_USER_KICKED, user.getId());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else if (response.code() == 401) {
                        // Authorization error
                        tokenExpired();
                    } else {
                        // Unknown error
                        hideLoader();
                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Error
                hideLoader();
                // A network failure brings the button back so the user can try again.
                Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
            }
        });
    }

    /**
     * Logout
     */
    private void tokenExpired() {
        // Hands off to Utils to send the user back to login after a 401.
        Utils.goToLoginTokenExpired(this, getApplicationContext());
    }

    /**
     * Show loader
     */
    private void showLoader() {
        // Hiding the button while the call runs keeps a second kick-out request from being sent.
        progressBar.setVisibility(View.VISIBLE);
        detailUserKickOut.setVisibility(View.GONE);
    }

    /**
     * Hide loader
     */
    private void hideLoader() {
        progressBar.setVisibility(View.GONE);
        // Called only on the error paths, since the success path finishes the activity.
        detailUserKickOut.setVisibility(View.VISIBLE);
    }
}
