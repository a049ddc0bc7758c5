/*
 * Lets the signed-in user view their profile, change their name or email and replace their avatar.
 * onCreate binds the views and then init reads the user from GlobalDataManager and fills the
 * screen through populateData. A name or email tap opens a dialog whose button validates through
 * checkData and then sends the token from SharedPreferencesManager plus the new value to
 * UsersService, updating the views and mUserData on a 200. The photo flow goes from a chooser to
 * the camera or gallery, then to a square uCrop step, and onActivityResult hands the cropped file
 * to uploadPhotoToServer, which can be retried from a snackbar.
 */
package com.app.wayo.screens.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.base.BaseActivity;
import com.app.wayo.components.layout.TextViewCustomFont;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.Utils;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the clicks itself through onClick, routing by view id, so each clickable view only needs
 * setOnClickListener(this).
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult compares requestCode against these two codes and UCrop.REQUEST_CROP, so a
     * clash between them would send one result down two branches.
     */
    public static final int REQUEST_SELECT_PICTURE = 0x01;
    public static final int REQUEST_IMAGE_CAPTURE = 0x02;

    public static final String PARAM_FROM_LOGIN_REGISTER_INCOMPLETE_DATA = "param_from_login_register_incomplete_data";
    public static final String PARAM_USER_DATA = "param_user_data";

    /**
     * Chooses the dialog layout in editField, the validation branch in checkData and which update
     * call is sent.
     */
    private enum Field {
        NAME,
        PHONE,
        EMAIL,
        PASSWORD
    }

    CoordinatorLayout coordinatorLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    LinearLayout toolbarTitleLayout;
    TextViewCustomFont editProfileGroups;
    RelativeLayout editProfileFacebookButton;
    TextViewCustomFont editProfileName;
    TextViewCustomFont editProfileEmail;
    ImageView editProfileAvatarImage;
    FloatingActionButton btnAddPhoto;

    /**
     * Set in init from the global login data; the update callbacks write the new name, email and
     * avatar URL into it after a 200 response.
     */
    UserData mUserData = null;

    SharedPreferencesManager sharedPreferencesManager;

    /**
     * Holds the camera target as "file:" plus an absolute path, so Uri.parse in onActivityResult
     * turns it back into a file Uri; it is saved and restored across recreation.
     */
    String currentPhotoPath;
    /**
     * Filesystem path of the cropped image; uploadPhotoToServer reads it on every call, including
     * retries.
     */
    String pathImage;
    /**
     * Crop output Uri; after a successful upload Picasso shows this local file in the avatar view.
     */
    Uri resultUri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_edit_profile);
        if (savedInstanceState != null) {
            // The camera may return to a recreated activity; its file is found through this path.
            currentPhotoPath = savedInstanceState.getString("current_photo_path");
        }

        // Views are bound before init runs, because populateData writes the user's data straight
        // into them.
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitleLayout = findViewById(R.id.toolbar_title_layout);
        editProfileAvatarImage = findViewById(R.id.edit_profile_avatar_image);
        editProfileName = findViewById(R.id.edit_profile_name);
        editProfileFacebookButton = findViewById(R.id.edit_profile_facebook_button);
        editProfileEmail = findViewById(R.id.edit_profile_email);
        editProfileGroups = findViewById(R.id.edit_profile_number_groups);
        btnAddPhoto = findViewById(R.id.btn_add_photo);


        // Only the name, the email and the photo button are wired here; onClick then maps each
        // view id to its action.
        editProfileName.setOnClickListener(this);
        editProfileEmail.setOnClickListener(this);
        btnAddPhoto.setOnClickListener(this);

        init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_photo:
                uploadPhoto();
                break;
            case R.id.edit_profile_name:
                editField(Field.NAME);
                break;
            case R.id.edit_profile_email:
                editField(Field.EMAIL);
                break;
            default:
                break;
        }
    }

    /**
     * setSupportActionBar comes first so that the getSupportActionBar calls below return this
     * toolbar. sharedPreferencesManager is created last, but it is only read by dialog and upload
     * handlers, which can run only after onCreate returns.
     */
    void init() {


        setSupportActionBar(toolbar);

        toolbarTitle.setText(getResources().getString(R.string.edit_profile_title));

        //Obtain login data
        LoginRegisterResponse globalData = GlobalDataManager
                .getInstance(this).getGlobalData();

        //get info about the user
        mUserData = globalData.getUser();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because toolbarTitle shows the screen title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        populateData();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_arrow_back);

        // The arrow goes through onBackPressed so that the RESULT_OK result is set there as well.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sharedPreferencesManager = new SharedPreferencesManager(this);
    }

    /**
     * Stores the camera file path under the same key that onCreate reads back, so a camera result
     * that arrives after recreation still finds its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Do not call super()
        outState.putString("current_photo_path", currentPhotoPath);
    }

    /**
     * Does nothing when no user was loaded. Otherwise it shows the default avatar for an empty
     * URL, or loads the URL fitted to the view with the default image on error.
     */
    private void populateData() {
        if (mUserData != null) {
            if (StringUtils.isEmptyOrNull(mUserData.getAvatarUrl())) {
                Picasso.with(this).load(R.drawable.avatar_default).into(editProfileAvatarImage);
            } else {
                Picasso.with(this)
                        .load(mUserData.getAvatarUrl()).fit()
                        .error(R.drawable.avatar_default)
                        .into(editProfileAvatarImage);
            }

            editProfileName.setText(mUserData.getName());
            editProfileEmail.setText(mUserData.getEmail());

            LoginRegisterResponse loginData = GlobalDataManager.getInstance(this).getGlobalData();
            // The count is the selected group (one if present) plus the size of the groups list;
            // for example, a selected group and a list of 3 shows "4".
            int groups = 0;
            if (loginData.getSelectedGroup() != null) {
                groups++;
            }
            if (loginData != null && loginData.getGroups() != null) {
                groups += loginData.getGroups().size();
            }
            // The int is joined to a string because TextView.setText(int) would treat the number
            // as a string resource id.
            editProfileGroups.setText("" + groups);

        }
    }

    @Override
    public void onBackPressed() {
        // Every back navigation returns RESULT_OK with an empty Intent, whether or not anything
        // was saved.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    /**
     * Builds a one-field dialog, or a two-field one for PASSWORD, and pre-fills it with the
     * current text. The accept button is given its own listener in onShow, so the dialog stays
     * open while validation fails and closes only when the server answers.
     */
    private void editField(final Field field) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView;

        if (field != Field.PASSWORD) {
            dialogView = inflater.inflate(R.layout.dialog_edittext, null);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_two_edittext, null);
        }

        dialogBuilder.setView(dialogView);

        TextView title = (TextView) dialogView.findViewById(R.id.dialog_title);
        final EditText edt = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
        final EditText edt2 = null;
        // Shows checkData's validation messages inside the dialog, and also receives the server
        // error text.
        final TextView error = (TextView) dialogView.findViewById(R.id.dialog_error_text);

        switch (field) {
            case NAME:
                title.setText(getString(R.string.edit_profile_name));
                edt.setHint(getString(R.string.edit_profile_name));
                // Sets the keyboard type without replacing the field's transformation; for names,
                // each word starts with a capital.
                edt.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                edt.setText(editProfileName.getText());
                // Puts the cursor after the pre-filled text so the user can append or delete at
                // once.
                edt.setSelection(edt.getText().length());
                break;
            case EMAIL:
                title.setText(getString(R.string.edit_profile_email));
                edt.setHint(getString(R.string.edit_profile_email));
                edt.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                edt.setText(editProfileEmail.getText());
                edt.setSelection(edt.getText().length());
                break;
            default:
                break;
        }

        // A null listener still creates the button; a default listener would dismiss the dialog on
        // every click, even with invalid input.
        dialogBuilder.setPositiveButton(getString(R.string.btn_accept),
                null);

        final AlertDialog editDialog = dialogBuilder.create();
        // Opens the soft keyboard as soon as the dialog appears.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // AlertDialog creates its buttons only when it is shown, so the button is fetched
                // here rather than right after create().
                Button button = editDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        boolean validData;

                        if (field != Field.PASSWORD) {
                            // NAME and EMAIL ignore the second value, so an empty string is passed
                            // for it.
                            validData = checkData(field, edt.getText().toString(), "", error);
                        } else {
                            validData = checkData(field, edt.getText().toString(), edt2.getText().toString(), error);
                        }
                        if (validData) {
                            // The stored token, or "" when none is saved, goes as a plain-text
                            // part next to the raw field text, which has already passed checkData.
                            String tokenString = sharedPreferencesManager.readPreference("shared_preferences_token", "");

                            UsersService service = ServicesFactory.getInstance().getUsersService();
                            RequestBody token = RequestBody.create(MediaType.parse("text/plain"), tokenString);
                            RequestBody value = RequestBody.create(MediaType.parse("text/plain"), edt.getText().toString());
                            Call<UserData> response = null;

                            // NAME and EMAIL each pick their own endpoint.
                            switch (field) {
                                case NAME:
                                    response = service.updateNameUser(token, value);
                                    break;
                                case EMAIL:
                                    response = service.updateEmailUser(token, value);
                                    break;
                                default:
                                    break;
                            }

                            assert response != null;
                            // Retrofit on Android delivers these callbacks on the main thread, so
                            // views and the dialog are changed directly.
                            response.enqueue(new Callback<UserData>() {
                                @Override
                                public void onResponse(Call<UserData> call, Response<UserData> response) {
                                    if (response != null) {
                                        // On 200 the text still in the dialog field is copied to
                                        // the screen and into mUserData, and the dialog closes. On
                                        // 401 the dialog stays open and the expired-token flow
                                        // takes over. Other codes close the dialog and show a
                                        // server-error snackbar.
                                        if (response.code() == 200) {
                                            switch (field) {
                                                case NAME:
                                                    editProfileName.setText(edt.getText());
                                                    mUserData.setName(edt.getText().toString());
                                                    Utils.showSnackBar(coordinatorLayout, getResources()
                                                            .getString(R.string.edit_progile_name_success), Toast.LENGTH_SHORT);
                                                    break;
                                                case EMAIL:
                                                    editProfileEmail.setText(edt.getText());
                                                    Utils.showSnackBar(coordinatorLayout, getResources()
                                                            .getString(R.string.edit_progile_email_success), Toast.LENGTH_SHORT);
                                                    mUserData.setEmail(edt.getText().toString());
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (!StringUtils.isEmptyOrNull(mUserData.getName()) && !StringUtils.isEmptyOrNull(mUserData.getEmail())
                                                    && sharedPreferencesManager.readPreference("shared_preferences_password_changed", false)) {
                                            }
                                            editDialog.dismiss();
                                        } else if (response.code() == 401) {
                                            tokenExpired();
                                        } else {
                                            editDialog.dismiss();
                                            Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Toast.LENGTH_SHORT);
                                            error.setText(getResources().getString(R.string.server_response_error));
                                        }

                                    } else {
                                        editDialog.dismiss();
                                        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Toast.LENGTH_SHORT);
                                        error.setText(getResources().getString(R.string.server_response_error));
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserData> call, Throwable t) {
                                    editDialog.dismiss();
                                    Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), Toast.LENGTH_SHORT);
                                    error.setText(getResources().getString(R.string.server_response_error));
                                }
                            });
                        }
                    }
                });
            }
        });

        editDialog.show();

    }

    /**
     * Hands both the activity and the application context to the shared expired-token handling in
     * Utils.
     */
    private void tokenExpired() {
        Utils.goToLoginTokenExpired(this, getApplicationContext());
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Returns true only for acceptable input. Otherwise it writes the reason into error and
     * returns false, which keeps the dialog open. EMAIL first rejects an empty value with the
     * mandatory-data message, then a value StringUtils.checkEmail rejects with the incorrect-email
     * message. PASSWORD needs both values non-empty and equal; "a" and "b" give the
     * different-passwords message.
     */
    private boolean checkData(Field field, String s, String s2, TextView error) {
        boolean result = false;
        switch (field) {
            case NAME:
                if (StringUtils.isEmptyOrNull(s)) {
                    error.setText(getResources().getString(R.string.error_all_data_mandatory));
                } else
                    result = true;
                break;
            case EMAIL:
                if (StringUtils.isEmptyOrNull(s)) {
                    error.setText(getResources().getString(R.string.error_all_data_mandatory));
                } else if (!StringUtils.checkEmail(s)) {
                    error.setText(getResources().getString(R.string.error_email_incorrect));
                } else
                    result = true;
                break;
            case PHONE:
                if (StringUtils.isEmptyOrNull(s))
                    error.setText(getResources().getString(R.string.error_all_data_mandatory));
                else
                    result = true;
                break;
            case PASSWORD:

                if (StringUtils.isEmptyOrNull(s) || StringUtils.isEmptyOrNull(s2)) {
                    error.setText(getResources().getString(R.string.error_all_data_mandatory));
                } else if (!s.equals(s2)) {
                    error.setText(getResources().getString(R.string.error_password_different));
                } else
                    result = true;


                break;
            default:
                break;
        }
        // result starts false, so any field with no branch that sets it counts as invalid.
        return result;
    }

    /**
     * UPLOAD PICTURES
     */
    void uploadPhoto() {
        // Options come from R.array.photo_options by position: index 0 opens the camera and index
        // 1 the gallery. Any other index does nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = getResources().getStringArray(R.array.photo_options);
        builder.setTitle(getString(R.string.ucrop_choose_option));
        // -1 means no option starts checked, so the first tap is always a fresh choice.
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int number) {

                // The Handler is created on the main thread inside a click, so after 250 ms the
                // dismissal and the launch run on the main thread too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        switch (number) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                            default:
                                break;
                        }
                    }
                }, 250);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is launched only when some app can handle the capture intent and the target
        // file was created. Otherwise the tap has no effect, and an IOException is only printed.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full image into this file;
                // onActivityResult finds it through currentPhotoPath rather than through the
                // returned Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Names the file "photo_" plus a yyyyMMdd-HHmmss timestamp in the app's own external pictures
     * directory. createTempFile adds a unique part before ".jpg", so two captures in the same
     * second still get separate files. As a side effect it sets currentPhotoPath, which the later
     * camera result depends on.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "photo_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        currentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void openGallery() {
        Intent intent = new Intent();

        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Choose photo"), REQUEST_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_PICTURE && resultCode == RESULT_OK) {
            // The gallery returns the chosen image's Uri in the result Intent's data.
            final Uri selectedUri = data.getData();
            if (selectedUri != null) {
                startCropActivity(selectedUri);
            }
        } else if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The camera result Intent is not used; the file written through EXTRA_OUTPUT is
            // reached through the saved path.
            final Uri selectedUri = Uri.parse(currentPhotoPath);
            if (selectedUri != null) {
                startCropActivity(selectedUri);
            }
        }

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // uCrop puts the output Uri, the cache file given in startCropActivity, into the
            // result Intent.
            resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                // getPath turns the file Uri into the plain path that uploadPhotoToServer wraps in
                // a File.
                pathImage = resultUri.getPath();
                uploadPhotoToServer();
            }
        }
    }

    /**
     * Sends the token as a plain-text part and the cropped file as the "Avatar" form part, using
     * the file's own name. On 200 it stores the server's avatar URL in mUserData and in
     * preferences, and shows the local cropped file. A 401 leads to the expired-token flow, and
     * any other reply or failure offers a retry.
     */
    private void uploadPhotoToServer() {
        String tokenString = sharedPreferencesManager.readPreference("shared_preferences_token", "");

        RequestBody token = RequestBody.create(MediaType.parse("text/plain"), tokenString);
        File file = new File(pathImage);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("Avatar", file.getName(), requestFile);

        final UsersService service = ServicesFactory.getInstance().getUsersService();
        Call<UserData> response = service.updateUserAvatar(token, body);

        response.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (response != null) {
                    if (response.code() == 200) {
                        mUserData.setAvatarUrl(response.body().getAvatarUrl());
                        // The avatar view is filled from the local crop result instead of the URL
                        // the server returned.
                        Picasso.with(getApplicationContext()).load(resultUri)
                                .into(editProfileAvatarImage);
                        sharedPreferencesManager.writeIntoPreferences("shared_preferences_user_sos_avatar", mUserData.getAvatarUrl());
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
            public void onFailure(Call<UserData> call, Throwable t) {
                showRetrySnackBar();
            }
        });
    }

    private void showRetrySnackBar() {
        // Retry calls uploadPhotoToServer again, which re-reads the token and uploads the same
        // pathImage file.
        Utils.showSnackBar(coordinatorLayout, getString(R.string.server_response_error), getString(R.string.btn_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotoToServer();
            }
        });
    }

    /**
     * Writes into a new temp file in the cache directory. uCrop gets the theme colours, a 1:1
     * aspect ratio and a 300 by 300 maximum output, and its result returns to onActivityResult
     * with UCrop.REQUEST_CROP. If the temp file cannot be created, the exception is printed and no
     * crop starts, so nothing is uploaded.
     */
    private void startCropActivity(@NonNull Uri uri) {
        try {
            File destFile = File.createTempFile("cropped", ".jpg", getCacheDir());
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(getString(R.string.ucrop_adjust_image));
            options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.sand));

            UCrop.of(uri, Uri.fromFile(destFile))
                    .withOptions(options)
                    .withMaxResultSize(300, 300)
                    .withAspectRatio(1, 1)
                    .start(this);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
