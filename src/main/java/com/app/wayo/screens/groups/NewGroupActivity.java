/*
 * Lets the user name a new group, choose private or public, add an optional description and
 * invitees, and send a create request to the server. onCreate binds the views and init sets up the
 * toolbar, the default privacy and the cached login data; onClick then routes each tap. The create
 * path checks the name, confirms an empty description, and sends public groups through a premium
 * check before createGroup reads the token and starts sendCreateGroup. A 200 response returns the
 * new group id to the caller and finishes; any other outcome hides the loader and offers a retry
 * with the same captured values.
 */
package com.app.wayo.screens.groups;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.entities.httpRequest.groups.CreateGroupRequest;
import com.app.wayo.entities.httpResponse.groups.GroupResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.invite.InviteActivity;
import com.app.wayo.screens.subscription.SubscriptionActivity;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewGroupActivity extends BaseActivity implements View.OnClickListener {
	public static final String PARAM_USER_CREDITS = "param_user_credits";
	/**
	 * Extra key used both to send the current invitee list to InviteActivity and to read the
	 * edited list back in onActivityResult.
	 */
	public static final String PARAM_INVITE_USERS = "param_invite_users";
	
	Toolbar toolbar;
	TextView toolbarTitle;
	TextView toolbarSubtitle;
	RelativeLayout privateButton;
	RelativeLayout publicButton;
	EditText newGroupDescription;
	ImageView newGroupImage;
	TextView newGroupCreditsText;
	LinearLayout adviceCredits;
	/**
	 * Shows either the placeholder string R.string.group_name or the accepted name;
	 * createGroupBtnClick treats the placeholder text as "no name entered".
	 */
	TextView newGroupGroupName;
	RelativeLayout newGroupAddNewUser;
	Button newGroupCreateBtn;
	CoordinatorLayout coordinatorLayout;
	
	/**
	 * Request code matched in onActivityResult to recognise the invite screen's result.
	 */
	private int INVITE_USER_REQUEST = 1001;
	
	/**
	 * True once a non-empty name has been accepted, so clickName prefills the dialog with the real
	 * name instead of the placeholder.
	 */
	private boolean enterText = false;
	CustomProgressDialog progressDialog;
	
	RelativeLayout newGroupName;
	LoginRegisterResponse globalData;
	
	SharedPreferencesManager sharedPreferencesManager;
	/**
	 * Starts empty and is replaced as a whole by the invite screen's result; sendCreateGroup reads
	 * it at each send, so a retry uses the current list.
	 */
	ArrayList<String> inviteUsers = new ArrayList<>();
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);

		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarSubtitle = (TextView) findViewById(R.id.toolbar_subtitle);
	
		privateButton = (RelativeLayout) findViewById(R.id.new_group_privacity_private);
		publicButton = (RelativeLayout) findViewById(R.id.new_group_privacity_public);
		adviceCredits = (LinearLayout) findViewById(R.id.advice_credits);
		newGroupAddNewUser = (RelativeLayout) findViewById(R.id.new_group_add_new_user);
		newGroupImage = (ImageView) findViewById(R.id.new_group_image);
		newGroupGroupName = (TextView) findViewById(R.id.new_group_group_name);
		newGroupCreateBtn = (Button) findViewById(R.id.new_group_create_btn);
		newGroupDescription = (EditText) findViewById(R.id.new_group_description);
		newGroupCreditsText = (TextView) findViewById(R.id.new_group_credits_text);
		newGroupName = (RelativeLayout) findViewById(R.id.new_group_name);
		// The add-user row gets its listener later, in init.
		newGroupName.setOnClickListener(this);
		newGroupCreateBtn.setOnClickListener(this);
		privateButton.setOnClickListener(this);
		publicButton.setOnClickListener(this);
		
		// Must run after the views are bound, since it uses the toolbar, the privacy buttons and
		// the add-user row.
		init();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.new_group_name:
				clickName();
				break;
			case R.id.new_group_privacity_private:
				privateClick();
				break;
			case R.id.new_group_privacity_public:
				publicClick();
				break;
			case R.id.new_group_create_btn:
				createGroupBtnClick();
				break;
			case R.id.new_group_add_new_user:
				// Passing the current list lets the invite screen start from earlier picks.
				Intent intent = new Intent();
				intent.setClass(this, InviteActivity.class);
				// Passing a list of invited users
				intent.putStringArrayListExtra(PARAM_INVITE_USERS, inviteUsers);
				startActivityForResult(intent, INVITE_USER_REQUEST);
				break;
		}
	}
	
	/**
	 * Sets up the toolbar with a back arrow that calls onBackPressed and hides the action bar
	 * title so the custom toolbarTitle shows, then sets the defaults the create flow relies on.
	 */
	void init() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);
		toolbar.bringToFront();
		toolbarTitle.setText(getResources().getString(R.string.new_group_title));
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

		sharedPreferencesManager =  new SharedPreferencesManager(this);
		// The selected state of the two privacy buttons is the only record of the chosen privacy,
		// so private is the default until publicClick runs.
		privateButton.setSelected(true);
		
		newGroupAddNewUser.setOnClickListener(this);
		// Read once here; publicGroupFlux calls isPremium on it without a null check.
		globalData = GlobalDataManager.getInstance(this).getGlobalData();
	}
	
	void clickName(){
		
		//Layout where the dialog will pop up
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
		dialogBuilder.setView(dialogView);
		
		//Set the title of the dialog
		TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
		title.setText(getString(R.string.group_name));
		
		//Set the edit text
		final EditText edt = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
		edt.setHint(getString(R.string.group_name));
		// Sets only the capitalise-sentences flag as the input type.
		edt.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Prefill only with a real name, never the placeholder.
		if(enterText){
		    edt.setText(newGroupGroupName.getText());
        }

        //Set the buttons of the dialog
        dialogBuilder.setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // An empty entry restores the placeholder, so the create button will refuse it;
                // whitespace such as "  " is not equal to "" and is accepted as a name.
                if(edt.getText().toString().equals("")) {
                    newGroupGroupName.setText(getString(R.string.group_name));
                    enterText = false;
                }else{
		    		newGroupGroupName.setText(edt.getText());
		    		enterText = true;
                }
            }
        });

        AlertDialog alertDialog = dialogBuilder.create(); 
        // Asks for the soft keyboard to open together with the dialog.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
	}
	
	void createGroupBtnClick(){
        String name = newGroupGroupName.getText().toString();
        String description = newGroupDescription.getText().toString();

        // Compares the shown text with the placeholder, so a name typed exactly like the
        // placeholder is refused in the same way.
        if(name.equals(getString(R.string.group_name))) {
            Utils.showSnackBar(coordinatorLayout, getString(R.string.new_group_must_enter_name), Snackbar.LENGTH_LONG);
        } else if(StringUtils.isEmptyOrNull(description)) {
            // Showing alert dialog advising that no description was entered.
            new AlertDialog.Builder(this)
            .setMessage(getString(R.string.new_group_advice_description))
            .setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Accepting the empty-description warning continues exactly as the final
                    // branch below; cancel only closes the dialog.
                    if (publicButton.isSelected()) {
                        publicGroupFlux();
                    } else {
                        createGroup();
                    }
                }
            })
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
        } else {
            // Public groups must pass the premium check in publicGroupFlux; private groups go
            // straight to createGroup.
            if (publicButton.isSelected()) {
                publicGroupFlux();
            } else {
                createGroup();
            }
        }
    }

    private void publicGroupFlux() {
        // Non-premium users get a popup instead of a request: the positive button opens
        // SubscriptionActivity and the negative one only dismisses, and neither creates the group.
        if(globalData.isPremium()){
            createGroup();
        }else{
            Bundle fragmentBundle = new Bundle();
            final PopUp popUp = PopUpFactory.create(PopUp.Type.PREMIUM_POPUP, fragmentBundle);
            popUp.showPopUp(this.getSupportFragmentManager());

            popUp.setPositiveListener(new PopupClickListener() {
                @Override
                public void onClick(View v, DialogFragment dialog) {
                    Intent intent = new Intent(NewGroupActivity.this, SubscriptionActivity.class);
                    startActivity(intent);
                    popUp.dismissPopUp();
                }
            });
            popUp.setNegativeListener(new PopupClickListener() {
                @Override
                public void onClick(View v, DialogFragment dialog) {
                    popUp.dismissPopUp();
                }
            });
        }
    }

    private void createGroup() {
        // A local instance that shadows the field of the same name.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        showLoader();
        // Falls back to "" when no token is stored.
        final String token = sharedPreferencesManager.readPreference("shared_preferences_token","");
        // Name, description and privacy are captured now and passed on, so retries resend these
        // values even if the fields are edited later.
        final String name = newGroupGroupName.getText().toString();
        final String description = newGroupDescription.getText().toString();
        final boolean publicGroup = publicButton.isSelected();

        sendCreateGroup(token, name, publicGroup, description);
	}

    private void sendCreateGroup(final String token, final String name, final boolean publicGroup, final String description) {
        GroupsService service = ServicesFactory.getInstance().getGroupsService();
        // Builds the request with the captured values and the invitee list as it is at this call.
        Call<GroupResponse> response = service.create(new CreateGroupRequest(token, name, publicGroup, description, true, inviteUsers));
        response.enqueue(new Callback<GroupResponse>() {
            @Override
            public void onResponse(Call<GroupResponse> call, Response<GroupResponse> response) {
                if (response != null) {
                    // A 401 is handled the same way as any other non-200 code or a null response.
                    if (response.code() == 401) {
                        hideLoader();
                        showRetrySnackBar(token, name, publicGroup, description);
                    } else if (response.code() == 200) {
                        Intent returnIntent = new Intent();
                        // On success the new group id goes back to the caller under
                        // ActivityHome.PARAM_ID_NEW_GROUP; the loader is not hidden because the
                        // activity finishes.
                        returnIntent.putExtra(ActivityHome.PARAM_ID_NEW_GROUP, response.body().getGroup().getId());
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        hideLoader();
                        showRetrySnackBar(token, name, publicGroup, description);
                    }
                } else {
                    hideLoader();
                    showRetrySnackBar(token, name, publicGroup, description);
                }
            }

            @Override
            public void onFailure(Call<GroupResponse> call, Throwable t) {
                // Network or conversion failure: restore the create button and offer a retry.
                hideLoader();
                showRetrySnackBar(token, name, publicGroup, description);
            }
        });
    }

    void showRetrySnackBar(final String token, final String name, final boolean publicGroup, final String description) {
        // The retry action calls sendCreateGroup directly, skipping createGroup, so the token and
        // fields are not read again and showLoader is not called.
        Utils.showSnackBar(coordinatorLayout, getResources().getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCreateGroup(token, name, publicGroup, description);
            }
        });
    }

	/**
	 * Selects private, hides the credits advice and shows the group icon tinted blue.
	 */
	void privateClick(){
		privateButton.setSelected(true);
		publicButton.setSelected(false);
		adviceCredits.setVisibility(View.INVISIBLE);
		newGroupImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_group));
		// MULTIPLY tints the drawable by the given color.
		newGroupImage.setColorFilter(ContextCompat.getColor(this, R.color.blueberry), PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Selects public and shows the public icon tinted white; adviceCredits visibility is left as
	 * it is.
	 */
	void publicClick(){
		privateButton.setSelected(false);
		publicButton.setSelected(true);
		newGroupImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_public_group));
		newGroupImage.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
	}
	
	/**
	 * Hiding the create button keeps it from being tapped again while a request is pending;
	 * hideLoader reverses this.
	 */
	private void showLoader(){
		progressDialog = new CustomProgressDialog(this);
		newGroupCreateBtn.setVisibility(View.INVISIBLE);
	}
	
	private void hideLoader(){
		// Depends on showLoader having set progressDialog; every call here comes from
		// sendCreateGroup callbacks, which follow createGroup's showLoader.
		progressDialog.dismiss();
		newGroupCreateBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check if the list of invited users has arrived
		if (requestCode == INVITE_USER_REQUEST && resultCode == RESULT_OK) {
			// Only an OK result from the invite screen replaces the list; any other result keeps
			// the previous invitees.
			inviteUsers = data.getStringArrayListExtra(PARAM_INVITE_USERS);
		}
	}
	
}
