/*
 * Shows one group passed in the launching intent and lets the user edit it: name, visibility,
 * member count and members, with rename, invite, and delete or leave actions. onCreate binds the
 * views and reads the group, then init fills the screen, builds the member adapter with an invite
 * header row and wires the moderation box. A rename goes from changeNameClick to updateGroup, and
 * renameFailed rolls the name back if the server does not save it. The flags groupChanged and
 * usersChanged are set by server replies and by kick-out results, and they decide what
 * onBackPressed returns. Deleting or leaving finishes the screen with its own result code instead.
 */
package com.app.wayo.screens.group_management;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.adapters.GestionGroupContactListAdapter;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.entities.httpRequest.groups.DeleteLeaveGroupRequest;
import com.app.wayo.entities.httpRequest.groups.UpdateGroupRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.groups.NewGroupActivity;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.invite.InviteActivity;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the rename row and the delete button, and onClick tells the
 * two apart by view id.
 */
public class GroupGestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the GroupInfoData parcelable this screen edits. onCreate reads it under
     * this key.
     */
    public static final String PARAM_GROUP = "param_group";
    /**
     * Extra key for the removed user's id in a kick-out result, which onActivityResult reads.
     */
    public static final String PARAM_USER_KICKED = "param_user_kicked";
    /**
     * Extra key for the list from the adapter's getUsersIds, which is returned with result code 4.
     */
    public static final String PARAM_USERS_KICKED_GROUP = "param_users_kicked_group";
    public static final String PARAM_MY_USER_ID = "param_my_user_id";
    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    TextView toolbarSubtitle;
    ListView groupGestionUsersList;
    RelativeLayout groupGestionGroupName;
    TextView groupGestionGroupNameTxt;
    TextView gestionGroupVisibilityTxt;
    TextView gestionGroupNumberMembers;
    TextView gestionGroupOwner;
    Button groupGestionDeleteBtn;
    CheckBox gestionGroupModerationCheck;
    GroupInfoData group;
    GroupsService service;
    SharedPreferencesManager sharedPreferencesManager;
    /**
     * Session token read once in init and sent with every update request.
     */
    String token;
    String name;
    private String userPhone;
    private int userCountryCode;
    private UserData mUserData;

    /**
     * Request code that onActivityResult matches to handle a finished kick-out. That result must
     * carry PARAM_USER_KICKED.
     */
    public static int KICK_OUT_USER_REQUEST = 149;
    GestionGroupContactListAdapter adapter;
    boolean publicgroup;

    /**
     * Set when a kick-out comes back as RESULT_OK. onBackPressed then returns code 4 with the
     * adapter's user ids.
     */
    boolean usersChanged = false;
    /**
     * Set by a saved rename or by toggling moderation. It makes onBackPressed add the group id to
     * the result.
     */
    boolean groupChanged = false;

    private String myUserId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_group_gestion);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
        groupGestionUsersList = (ListView) findViewById(R.id.group_gestion_users_list);
        groupGestionGroupName = (RelativeLayout) findViewById(R.id.group_gestion_group_name);
        groupGestionGroupNameTxt = (TextView) findViewById(R.id.group_gestion_group_name_txt);
        gestionGroupVisibilityTxt = (TextView) findViewById(R.id.gestion_group_visibility_txt);
        gestionGroupNumberMembers = (TextView) findViewById(R.id.gestion_group_number_members);
        gestionGroupOwner = (TextView) findViewById(R.id.gestion_group_owner);
        groupGestionDeleteBtn = (Button) findViewById(R.id.group_gestion_delete_btn);
        gestionGroupModerationCheck = (CheckBox) findViewById(R.id.gestion_group_moderation_check);

        // init dereferences the group with no null check, so the caller must always pass it.
        group = getIntent().getParcelableExtra(PARAM_GROUP);

        // Both listeners go to this activity's onClick, which dispatches by view id.
        groupGestionGroupName.setOnClickListener(this);
        groupGestionDeleteBtn.setOnClickListener(this);

        // init runs last because it needs both the bound views and the group read above.
        init();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other id do nothing.
        switch (v.getId()) {
            case R.id.group_gestion_delete_btn:
                deleteGroup();
                break;

            case R.id.group_gestion_group_name:
                changeNameClick();
                break;
        }
    }

    void init() {

        // The toolbar becomes the action bar first, so the getSupportActionBar calls below act on
        // it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
        toolbar.bringToFront();
        toolbarTitle.setText(getResources().getString(R.string.group_gestion_title));
        // The up arrow goes through onBackPressed, so it sets the same result as the back key.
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

        GlobalDataManager globalDataManager = GlobalDataManager.getInstance(this);
        // Phone, country code and full user data are kept for the invite screen. The user id is
        // handed to the adapter.
        userCountryCode = globalDataManager.getGlobalData().getUser().getCountryCode();
        userPhone = globalDataManager.getGlobalData().getUser().getPhone();
        mUserData = globalDataManager.getGlobalData().getUser();

        myUserId = globalDataManager.getGlobalData().getUser().getId();


        service = ServicesFactory.getInstance().getGroupsService();
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // Read once here. deleteGroup reads the preference again when the user confirms.
        token = sharedPreferencesManager.readPreference("shared_preferences_token", "");


        groupGestionGroupNameTxt.setText(group.getName());
        // The last name the server saved, put back when a rename fails.
        name = group.getName();
        // Shows the member count in parentheses. For example, a group with 3 users shows "(3)".
        gestionGroupNumberMembers.setText("(" + group.getUsers().size() + ")");

        ArrayList<UserData> contactsList = group.getUsers();
        // The adapter gets the group's own user list, plus the group id, the ownership flag and
        // the current user id.
        adapter = new GestionGroupContactListAdapter(this, contactsList, group.getId(), group.isMine(), myUserId);


        // Header row that opens the invite screen for this group
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.row_add_user_group_gestion, null);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes every current member's phone under the new-group invite key and marks the
                // launch as an update of an existing group. The screen starts without asking for a
                // result, so nothing here changes after invites are sent.
                Intent intent = new Intent();
                intent.setClass(GroupGestionActivity.this, InviteActivity.class);
                intent.putExtra(InviteActivity.PARAM_GROUP, group);
                ArrayList<String> inviteUsersPhones = new ArrayList<>();
                for (UserData u : group.getUsers()) {
                    inviteUsersPhones.add(u.getPhone());
                }
                intent.putExtra(NewGroupActivity.PARAM_INVITE_USERS, inviteUsersPhones);
                intent.putExtra(InviteActivity.PARAM_UPDATE, true);
                intent.putExtra(InviteActivity.PARAM_USER_COUNTRY_CODE, userCountryCode);
                intent.putExtra(InviteActivity.PARAM_USER_PHONE, userPhone);
                intent.putExtra(InviteActivity.PARAM_USER_DATA, mUserData);
                startActivity(intent);
            }
        });

        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter. It also shifts every adapter row down by one list position.
        groupGestionUsersList.addHeaderView(v);

        if (group.isPublicGroup()) {
            gestionGroupVisibilityTxt.setText(getString(R.string.group_privacity_public));
        } else {
            gestionGroupVisibilityTxt.setText(getString(R.string.group_privacity_private));
        }

        groupGestionUsersList.setAdapter(adapter);

        // Non-owners see the button relabelled to leave and the owner label hidden. deleteGroup
        // chooses its request by the same isMine flag.
        if (!group.isMine()) {
            groupGestionDeleteBtn.setText(getString(R.string.leave_group));
            gestionGroupOwner.setVisibility(View.GONE);
        } else {
            gestionGroupOwner.setVisibility(View.VISIBLE);
        }

        // The box stays hidden, but its checked state still feeds every updateGroup request.
        gestionGroupModerationCheck.setVisibility(View.GONE);
        // The state is set before the listener is attached, so loading the stored value does not
        // send an update.
        gestionGroupModerationCheck.setChecked(group.isModeration());
        gestionGroupModerationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set before the server answers and stays set even if the request
                // fails. The reply is only logged.
                groupChanged = true;

                // Sends the whole group state with the new moderation value, and an empty list as
                // the last argument.
                Call<GroupInfoData> response = service.updateGroup(new UpdateGroupRequest(token, group.getId(), group.getName(), group.isPublicGroup(), gestionGroupModerationCheck.isChecked(), new ArrayList()));

                response.enqueue(new Callback<GroupInfoData>() {

                    @Override
                    public void onResponse(Call<GroupInfoData> call, Response<GroupInfoData> response) {
                        Log.d("UPDATE", "Success");
                    }

                    @Override
                    public void onFailure(Call<GroupInfoData> call, Throwable t) {
                        Log.d("UPDATE", "Failure");
                    }
                });
            }
        });

    }

    void changeNameClick() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_edittext, null);
        dialogBuilder.setView(dialogView);

        final TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        final EditText edt = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
        final TextView error = (TextView) dialogView.findViewById(R.id.dialog_error_text);

        title.setText(getString(R.string.group_name));
        // Single-line text with sentence capitalisation.
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        edt.setText(groupGestionGroupNameTxt.getText());
        // Puts the cursor after the current name.
        edt.setSelection(edt.getText().length());

        // The builder gets a null listener and the real one is set in onShow. A builder listener
        // would close the dialog on every click, including an empty name that should keep it open
        // with an error.
        dialogBuilder.setPositiveButton(getString(R.string.btn_accept), null);
        final AlertDialog changeNameDialog = dialogBuilder.create();
        changeNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The positive button only exists once the dialog is shown, so it is looked up
                // here.
                Button acceptButton = changeNameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only an exactly empty field is refused. A name made only of spaces
                        // passes.
                        if (edt.getText().toString().equals("")) {
                            //Dialog Error
                            error.setText(getString(R.string.error_all_data_mandatory));
                        } else { // apply the new name, save it and close the dialog

                            // The label and the group change before the server replies.
                            // renameFailed puts the saved name back if the update is refused.
                            groupGestionGroupNameTxt.setText(edt.getText());
                            group.setName(edt.getText().toString());
                            updateGroup();
                            changeNameDialog.dismiss();
                        }

                    }
                });
            }
        });
        changeNameDialog.show();
    }

    /**
     * Shows a one-button notice that only your own groups can be edited. The button just dismisses
     * it.
     */
    private void showAlertMineGroup() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.only_edit_your_groups));
        alertDialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    private void updateGroup() {

        // Sends the name, the visibility and the hidden moderation box's state. The last argument
        // is always an empty list here.
        Call<GroupInfoData> response = service.updateGroup(new UpdateGroupRequest(token, group.getId(), group.getName(), group.isPublicGroup(), gestionGroupModerationCheck.isChecked(), new ArrayList()));

        response.enqueue(new Callback<GroupInfoData>() {

            @Override
            public void onResponse(Call<GroupInfoData> call, Response<GroupInfoData> response) {
                // A non-2xx status is treated like a network failure: both restore the last saved
                // name.
                if (response.isSuccessful()) {
                    Log.d("UPDATE", "Success");
                    // Going back reports the group id only once the server saved the change.
                    groupChanged = true;
                    name = group.getName();
                } else {
                    Log.d("UPDATE", "Failure");
                    renameFailed();
                }
            }

            @Override
            public void onFailure(Call<GroupInfoData> call, Throwable t) {
                Log.d("UPDATE", "Failure");
                renameFailed();
            }
        });
    }

    /**
     * Puts back the last saved name after a rename the server did not save, and says so.
     */
    private void renameFailed() {
        // name holds the value from init or from the last successful save.
        group.setName(name);
        groupGestionGroupNameTxt.setText(name);
        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Snackbar.LENGTH_LONG);
    }


    /**
     * Shows a plain dialog with a fixed title, the enter-text layout and an animation style.
     */
    private void openDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Cambiar nombre grupo");
        dialog.setContentView(R.layout.group_gestion_enter_text_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // The result intent is rebuilt on each back press from the two change flags.
        Intent returnIntent = new Intent();

        if (groupChanged) {
            returnIntent.putExtra(ActivityHome.PARAM_ID_NEW_GROUP, group.getId());
        }

        // Code 4 takes priority over RESULT_OK when members were removed. If the group was also
        // changed, both extras are sent.
        if (usersChanged) {
            returnIntent.putStringArrayListExtra(PARAM_USERS_KICKED_GROUP, adapter.getUsersIds());
            setResult(4, returnIntent);
        } else {
            setResult(Activity.RESULT_OK, returnIntent);
        }

        finish();
    }

    void deleteGroup() {

        // Delete and leave are both refused while the global group list is empty: it holds the
        // user's other groups only (the selected one, shown here, is kept apart), so it is empty
        // when this is the last group. Otherwise the user is asked to confirm first.
        if (GlobalDataManager.getInstance(this).getGlobalData().getGroups().isEmpty()) {
            // The button has no action of its own. Pressing it just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("You can't delete or leave your last group")
                    .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {

            String question;

            // Owners get the delete question and request, others get the leave question and
            // request.
            if (group.isMine()) {
                question = getString(R.string.delete_group_question);
            } else {
                question = getString(R.string.leave_group_question);
            }

            new AlertDialog.Builder(this)
                    .setMessage(question)
                    .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The service and token are fetched again when the user confirms, and
                            // they shadow the fields of the same names.
                            GroupsService service = ServicesFactory.getInstance().getGroupsService();
                            String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");


                            if (group.isMine()) {
                                Call<Void> response = service.deleteGroup(new DeleteLeaveGroupRequest(token, group.getId()));

                                response.enqueue(new Callback<Void>() {

                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {

                                        // Only status 200 counts as deleted. Success returns code
                                        // 2 with an empty group id extra and closes the screen.
                                        // Any other code except 401 shows the retry bar.
                                        if (response != null) {

                                            if (response.code() == 200) {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra(ActivityHome.PARAM_ID_NEW_GROUP, "");
                                                setResult(2, returnIntent);
                                                finish();
                                            } else if (response.code() == 401) {
                                                // A 401 status sends the user to login through
                                                // Utils.
                                                tokenExpired();
                                            } else {
                                                showRetrySnackBar();
                                            }
                                        } else {
                                            showRetrySnackBar();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        showRetrySnackBar();
                                    }
                                });

                            } else {
                                Call<Void> response = service.leaveGroup(new DeleteLeaveGroupRequest(token, group.getId()));

                                response.enqueue(new Callback<Void>() {

                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {

                                        if (response != null) {

                                            // Handled like delete, but success returns code 3, so
                                            // the caller can tell leaving from deleting.
                                            if (response.code() == 200) {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra(ActivityHome.PARAM_ID_NEW_GROUP, "");
                                                setResult(3, returnIntent);
                                                finish();
                                            } else if (response.code() == 401) {
                                                tokenExpired();
                                            } else {
                                                showRetrySnackBar();
                                            }
                                        } else {
                                            showRetrySnackBar();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        showRetrySnackBar();
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond closing the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }


    /**
     * Token expired
     */
    private void tokenExpired() {
        // Passes this activity and the application context to Utils, which takes the user to
        // login.
        Utils.goToLoginTokenExpired(GroupGestionActivity.this, getApplicationContext());
    }


    /**
     * Retry message
     */
    private void showRetrySnackBar() {
        // Retry runs deleteGroup from the start, so the last-group check and the confirmation
        // dialog come again before a new request. Failed leaves use this same bar.
        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGroup();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == KICK_OUT_USER_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The extra holds the removed user's id, which the adapter drops from its rows.
                String userKicked = data.getStringExtra(PARAM_USER_KICKED);
                adapter.removeUser(userKicked);

                // The next back press will return code 4 with the adapter's user ids.
                usersChanged = true;

                // Confirms the removal with a long snackbar on the coordinator layout.
                Utils.showSnackBar(coordinatorLayout, getString(R.string.group_gestion_user_kicked), Snackbar.LENGTH_LONG);

            }
        }
    }

}
