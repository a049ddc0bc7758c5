/*
 * Runs a step-by-step sign-up in one container: a name step, a phone step that starts phone-number
 * verification, a code step, a photo step and a final step. replaceFrament is the one place that
 * swaps steps, sets button visibility and records currentFragment, and btnNextClick, skipButton
 * and onBackPressed all branch on that value. Verification results arrive through mCallbacks. A
 * credential, whether auto-completed or built from the typed code, goes to
 * signInWithPhoneAuthCredential. That method signs in, calls the server login, stores session data
 * in shared preferences, registers push and logging tokens, sends the name, and moves to the photo
 * step. The final step may open a battery screen first, then goes to the first-run wizard or to
 * the home screen.
 */
package com.app.wayo.screens.welcome;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.entities.httpRequest.RegisterBugfenderRequest;
import com.app.wayo.entities.httpRequest.digits.DigitsLoginRequest;
import com.app.wayo.entities.httpRequest.push.RegisterPushRequest;
import com.app.wayo.entities.httpResponse.digits.DigitsLoginResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.welcome.fragments.FragmentRegister;
import com.app.wayo.screens.welcome.fragments.FragmentRegisterCode;
import com.app.wayo.screens.welcome.fragments.FragmentRegisterName;
import com.app.wayo.screens.welcome.fragments.FragmentRegisterPhone;
import com.app.wayo.screens.welcome.fragments.FragmentRegisterPhoto;
import com.app.wayo.screens.welcome.fragments.FragmentRegisterResult;
import com.app.wayo.screens.welcome.fragments.samsungBattery.wizard.SamsungBatteryActivity;
import com.app.wayo.screens.welcome.fragments.wizard.WizardActivity;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.bugfender.sdk.Bugfender;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Acts as the controller's attached view and as the single click listener for the four buttons
 * wired in onCreate.
 */
public class ActivityWelcome extends AppCompatActivity implements ContractWelcome.View, View.OnClickListener {

    /**
     * Step indexes. Each one is both a position in fragments and a value of currentFragment, and
     * their order matters because back and skip move by minus or plus one.
     */
    private static final int REGISTER_FRAGMENT_NAME = 0;
    private static final int REGISTER_FRAGMENT_PHONE = 1;
    private static final int REGISTER_FRAGMENT_CODE = 2;
    private static final int REGISTER_FRAGMENT_PHOTO = 3;
    private static final int REGISTER_FRAGMENT_FINISH = 4;
    /**
     * Length of the fragments array, one past the last step index.
     */
    private static final int MAX_FRG = 5;
    private String TAG = "ActivityWelcome";
    /**
     * Taken from the name step and sent to the name-update call after the server login succeeds.
     */
    private String userName;
    /**
     * The fragment now in the container. setError calls and forwarded crop results go to it, so
     * replaceFrament sets it before any of them can run.
     */
    FragmentRegister contentFragment;
    //Fragments
    private FragmentRegister[] fragments;
    /**
     * Starts at the phone index, but init shows the name step through replaceFrament, which
     * overwrites this before the user can act.
     */
    private int currentFragment = REGISTER_FRAGMENT_PHONE;
    //Views
    Button btnNext;
    Button btnUploadPhoto;
    ImageView backButton;
    TextView skipButton;
    private FirebaseAuth mAuth;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Set by onCodeSent and paired with the typed code at the code step; it is null until a code
     * has been sent.
     */
    String mVerificationId;
    /**
     * Phone number and country code (with its leading '+') from the phone step. Sign-in reads them
     * again to build the login request and to store them in preferences.
     */
    String phone;
    String countryCode;
    private ContractWelcome.Controller controller;
    private CustomProgressDialog progressDialog;
    /**
     * Login data shared by the login callback and the nested name-update callback, which adds the
     * user to it.
     */
    LoginRegisterResponse userData;
    SharedPreferencesManager sharedPreferencesManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnUploadPhoto = (Button) findViewById(R.id.btn_upload_photo);
        backButton = (ImageView) findViewById(R.id.back_button);
        skipButton = (TextView) findViewById(R.id.skip_button);

        btnNext.setOnClickListener(this);
        btnUploadPhoto.setOnClickListener(this);
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        // Runs after the buttons are found, because it shows the first step and replaceFrament
        // sets their visibility.
        init();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The on-screen back button goes through onBackPressed, so it behaves the same as the
            // system back key.
            case R.id.back_button:
                backButton();
                break;
            case R.id.skip_button:
                skipButton();
                break;
            case R.id.btn_next:
                btnNextClick();
                break;
            case R.id.btn_upload_photo:
                uploadPhoto();
                break;
        }
    }


    /**
     * Initializes all variables and the UI component methods
     */
    void init() {
        // The controller keeps this view only between attachView here and detachView in onDestroy.
        controller = new ControllerWelcome();
        controller.attachView(this);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        //Init Fragments
        initFragments();
        //Init Firebase Phone Auth Code
        mAuth = FirebaseAuth.getInstance();
        //Init Firebase Callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Called when the library verifies the number without a typed code; the credential
            // skips the code step and goes straight to sign-in.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Bugfender.d("BUGFENDER", "onVerificationCompleted:" + credential);
                Log.d("ACTIVITY_WELCOME", "onVerificationCompleted:" + credential);
                // The only place progressDialog is created. On the typed-code path it stays unset,
                // which is why the login callbacks dismiss it inside try blocks.
                progressDialog = new CustomProgressDialog(getApplicationContext());

                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked if an invalid request for verification is made,
                // for instance if the phone number format is not valid.
                Bugfender.d("BUGFENDER", "onVerificationFailed" + e.toString());
                Log.w("ACTIVITY_WELCOME", "onVerificationFailed", e);

                // setError goes to whichever step is showing; a NullPointerException from it is
                // printed and ignored so the callback does not crash.
                try {
                    if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        // Invalid request
                        contentFragment.setError(getString(R.string.error_invalid_phone));
                    } else if (e instanceof FirebaseTooManyRequestsException) {
                        // The SMS quota for the project has been exceeded
                        contentFragment.setError(getString(R.string.error_sms_quota));
                    } else {
                        contentFragment.setError(e.getLocalizedMessage());
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }

            // Fires once the SMS request succeeds. Only then does the screen move to the code
            // step, so the phone step stays visible while the request is pending.
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Bugfender.d("BUGFENDER", "onCodeSent:" + verificationId);
                Log.d("ACTIVITY_WELCOME", "onCodeSent:" + verificationId);
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;

                replaceFrament(REGISTER_FRAGMENT_CODE, false, true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Detaches before super so the controller drops its reference to this activity.
        controller.detachView();
        super.onDestroy();
    }

    private void initFragments() {
        // All five step fragments are created once and reused, so each keeps its own instance
        // across back and forward moves.
        fragments = new FragmentRegister[MAX_FRG];
        fragments[REGISTER_FRAGMENT_NAME] = new FragmentRegisterName();
        fragments[REGISTER_FRAGMENT_PHONE] = new FragmentRegisterPhone();
        fragments[REGISTER_FRAGMENT_CODE] = new FragmentRegisterCode();
        fragments[REGISTER_FRAGMENT_PHOTO] = new FragmentRegisterPhoto();
        ((FragmentRegisterPhoto) fragments[REGISTER_FRAGMENT_PHOTO]).setCallback(new FragmentRegisterPhoto.FragmentRegisterPhotoListener() {
            // A finished photo upload advances the same way as pressing next on the photo step,
            // which leads to the final step.
            @Override
            public void onSuccessPhoto() {
                btnNextClick();
            }
        });
        fragments[REGISTER_FRAGMENT_FINISH] = new FragmentRegisterResult();
        // Shows the name step without animation; this also sets currentFragment to the name index.
        replaceFrament(REGISTER_FRAGMENT_NAME, false, false);
    }

    /**
     * Swaps in fragments[id], updates the buttons for that step, picks the slide direction and
     * records id as currentFragment. back selects left-to-right slides, forward selects
     * right-to-left, and animation false uses none. id must be 0 to 4 or the array access throws.
     */
    private void replaceFrament(int id, boolean back, boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Set before the commit so setError and crop results reach the new step even while the
        // transaction is still pending.
        contentFragment = fragments[id];
        // Each branch sets only some views and the rest keep their previous state. For example,
        // the photo branch leaves the back button as it was, while the code branch hides the
        // upload button, so going back from photo to code removes it.
        if (id == REGISTER_FRAGMENT_NAME) {
            backButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(getString(R.string.btn_next));
        } else if (id == REGISTER_FRAGMENT_PHONE) {
            backButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(getString(R.string.register_send_message));
        } else if (id == REGISTER_FRAGMENT_CODE) {
            backButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnUploadPhoto.setVisibility(View.GONE);
            btnNext.setText(getString(R.string.register_validate_code));
        } else if (id == REGISTER_FRAGMENT_PHOTO) {
            // Next is hidden here; the upload button (through the photo fragment's success
            // callback) or skip moves on from this step.
            skipButton.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            btnUploadPhoto.setVisibility(View.VISIBLE);
        } else if (id == REGISTER_FRAGMENT_FINISH) {
            skipButton.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnNext.setText(getString(R.string.register_lets_go));
            btnUploadPhoto.setVisibility(View.GONE);
        }

        if (animation) {
            if (back) {
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            }
        }

        try {
            fragmentTransaction.replace(R.id.welcome_fragment_content, contentFragment);
            // Allows the commit even after the activity has saved its state, as can happen when a
            // network callback arrives late; such a change is not kept in saved state.
            fragmentTransaction.commitAllowingStateLoss();

            // Reached only if replace and commit did not throw.
            currentFragment = id;

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            // If the transaction throws IllegalStateException, the activity is closed.
            finish();
        }
    }

    /**
     * Acts on the current step using each fragment's obtainData array: name [0]; phone [0] for the
     * country code and [1] for the number; code [0]. The phone and code steps do not advance here;
     * they wait for the verification or sign-in callbacks.
     */
    public void btnNextClick() {
        if (currentFragment == REGISTER_FRAGMENT_NAME) {
            String[] data = fragments[REGISTER_FRAGMENT_NAME].obtainData();
            userName = data[0];
            if (StringUtils.isEmptyOrNull(userName)) {
                contentFragment.setError(getString(R.string.error_all_data_mandatory));
            } else {
                replaceFrament(REGISTER_FRAGMENT_PHONE, false, true);
            }
        } else if (currentFragment == REGISTER_FRAGMENT_PHONE) {
            String[] data = fragments[REGISTER_FRAGMENT_PHONE].obtainData();
            countryCode = data[0];
            phone = data[1];
            // Example: '+44' gives '44', which parses, so verification starts with '+44' followed
            // by the number. '+' gives '' and '+4a' gives '4a'; both fail to parse and show the
            // invalid-code error.
            if (!StringUtils.isEmptyOrNull(countryCode)) {
                boolean valid = true;
                try {
                    Integer.parseInt(countryCode.substring(1, countryCode.length()));
                } catch (Exception e) {
                    valid = false;
                    e.printStackTrace();
                }
                if (valid) {
                    // Starts verification with a 60-second timeout bound to this activity; the
                    // outcome arrives through mCallbacks, not as a return value.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(countryCode + phone, 60, TimeUnit.SECONDS, this, mCallbacks);
                } else {
                    contentFragment.setError(getString(R.string.error_invalid_code_phone));
                }

            } else {
                contentFragment.setError(getString(R.string.error_invalid_code_phone));
            }
        } else if (currentFragment == REGISTER_FRAGMENT_CODE) {
            //Sign in process with code
            String[] data = fragments[REGISTER_FRAGMENT_CODE].obtainData();
            String code = data[0];
            if (StringUtils.isEmptyOrNull(code)) {
                contentFragment.setError(getString(R.string.error_all_data_mandatory));
            } else {
                try {
                    // Pairs the id from onCodeSent with the typed code; any exception while
                    // building the credential or starting sign-in shows the unknown-error message.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
                    signInWithPhoneAuthCredential(credential);
                } catch (Exception e) {
                    contentFragment.setError(getString(R.string.error_unknown_error));
                }
            }
        } else if (currentFragment == REGISTER_FRAGMENT_PHOTO) {
            // The photo step advances with no check.
            replaceFrament(REGISTER_FRAGMENT_FINISH, false, true);
        } else if (currentFragment == REGISTER_FRAGMENT_FINISH) {
            // Compares the exact lowercase manufacturer string. On a match, a battery screen opens
            // for a result under request code 1234, and onActivityResult calls goWizardOrHome when
            // it returns.
            if (Build.MANUFACTURER.equals("samsung")) {
                Intent i = new Intent(ActivityWelcome.this, SamsungBatteryActivity.class);
                startActivityForResult(i, 1234);
            } else {
                goWizardOrHome();
            }
        }
    }

    /**
     * The wizard preference defaults to false, so a device with nothing stored gets the wizard.
     * Either way this activity finishes, so back does not return to sign-up.
     */
    private void goWizardOrHome() {
        if (!sharedPreferencesManager.readPreference("shared_preferences_wizard_showed_first_time", false)) {
            Intent i = new Intent(ActivityWelcome.this, WizardActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(ActivityWelcome.this, ActivityHome.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Moves forward one step without running that step's checks. replaceFrament shows the skip
     * button only on the photo step, so it goes from photo (3) to finish (4); at finish it does
     * nothing.
     */
    void skipButton() {
        if (currentFragment < REGISTER_FRAGMENT_FINISH) {
            replaceFrament(currentFragment + 1, false, true);
        }
    }

    /**
     * The step check guards the cast, because contentFragment is the photo fragment only on that
     * step.
     */
    void uploadPhoto() {
        if (currentFragment == REGISTER_FRAGMENT_PHOTO) {
            ((FragmentRegisterPhoto) contentFragment).uploadPhoto();
        }
    }

    /**
     * Clears any shown error, then signs in with the credential. The listener is tied to this
     * activity, so it runs on the main thread and is removed when the activity stops.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            contentFragment.setError("");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Bugfender.d("BUGFENDER", "signInWithCredential:success");
                            Log.d("ACTIVITY_WELCOME", "signInWithCredential:success");
                            task.getResult().getUser();

                            // The same users service is used for the login call and the nested
                            // name update.
                            final UsersService service = ServicesFactory.getInstance().getUsersService();
                            //Digits login
                            if (countryCode.length() > 0) {
                                // Drop the leading '+' of the country code; the field keeps it for
                                // a sign-in that runs again.
                                final String countryDigits = countryCode.substring(1, countryCode.length());
                                // countryDigits is empty when countryCode is a lone '+', for
                                // example; that shows the invalid-country-code error without
                                // calling the server.
                                if(StringUtils.isEmptyOrNull(countryDigits)){
                                    contentFragment.setError(getString(R.string.register_invalid_country_code));
                                } else {
                                    // Falls back to an empty version when the package info lookup
                                    // fails.
                                    String version = "";
                                    try {
                                        version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    // Example: countryDigits '44' becomes the integer 44; the
                                    // other arguments are fixed literals sent as they are.
                                    DigitsLoginRequest request = new DigitsLoginRequest(Integer.parseInt(countryDigits), phone, "ES", version, "android");
                                    Call<DigitsLoginResponse> responseDigits = service.loginDigits(request);
                                    // The server login runs asynchronously; its callback handles
                                    // every outcome and the move to the next step.
                                    responseDigits.enqueue(new Callback<DigitsLoginResponse>() {
                                        @Override
                                        public void onResponse(Call<DigitsLoginResponse> call, final Response<DigitsLoginResponse> response) {
                                            // A null response or body goes to the else branch,
                                            // which returns to the phone step like the error
                                            // codes.
                                            if (response != null && response.body() != null) {
                                                switch (response.code()) {
                                                    case 200: {
                                                        // On 200, userData becomes the session in memory
                                                        // and, as JSON, in preferences, with the token
                                                        // stored separately; every later call in this branch
                                                        // uses that token.
                                                        userData = response.body().getData();
                                                        GlobalDataManager.getInstance(getApplicationContext()).setGlobalData(userData);
                                                        //Shared preferences data
                                                        Gson gson = new Gson();
                                                        String userDataString = gson.toJson(userData);
                                                        sharedPreferencesManager.writeIntoPreferences("shared_preferences_global_data", userDataString);
                                                        //TOKEN
                                                        sharedPreferencesManager.writeIntoPreferences("shared_preferences_token", userData.getToken());
                                                        //Push
                                                        String pushtoken = sharedPreferencesManager.readPreference("shared_preferences_user_push_token", "");
                                                        // Push registration runs only if a push token was
                                                        // stored earlier; the empty default means none.
                                                        if (!StringUtils.isEmptyOrNull(pushtoken)) {
                                                            callAddPushToken(userData.getToken(), pushtoken);
                                                        }
                                                        // Push and logging registrations only log their
                                                        // results and never change the flow.
                                                        registerBugfenderToken(userData.getToken());
                                                        sharedPreferencesManager.writeIntoPreferences("shared_preferences_phone", phone);
                                                        // Stores the country code without its '+'.
                                                        sharedPreferencesManager.writeIntoPreferences("shared_preferences_country_code", countryDigits);
                                                        //User name update service
                                                        RequestBody token = RequestBody.create(MediaType.parse("text/plain"), userData.getToken());
                                                        RequestBody nameRequestBody = RequestBody.create(MediaType.parse("text/plain"), userName);
                                                        Call<UserData> responseName = service.updateNameUser(token, nameRequestBody);
                                                        responseName.enqueue(new Callback<UserData>() {
                                                            @Override
                                                            public void onResponse(Call<UserData> call, Response<UserData> response) {
                                                                // An error answer has no user; it is handled as a failure.
                                                                if (!response.isSuccessful()) {
                                                                    onFailure(call, new HttpException(response));
                                                                    return;
                                                                }
                                                                // The returned user is added to userData, and the
                                                                // global data is set again so it holds that user.
                                                                userData.setUser(response.body());
                                                                GlobalDataManager.getInstance(getApplicationContext()).setGlobalData(userData);
                                                                // If a group is selected, the member with the same
                                                                // id gets the new name so the group's copy agrees;
                                                                // the loop stops at the first match.
                                                                if (userData.getSelectedGroup() != null) {
                                                                    for (UserData u : userData.getSelectedGroup().getUsers()) {
                                                                        if (u.getId().equals(response.body().getId())) {
                                                                            u.setName(response.body().getName());
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                // Only a successful name update reaches the photo
                                                                // step.
                                                                replaceFrament(REGISTER_FRAGMENT_PHOTO, false, true);
                                                            }

                                                            @Override
                                                            public void onFailure(Call<UserData> call, Throwable t) {
                                                                Bugfender.w("BUGFENDER", "Activity Welcome: Error updating name");
                                                                Log.w("ACTIVITY_WELCOME", "Error login " + t.toString());
                                                                Toast.makeText(getApplicationContext(), "Error login", Toast.LENGTH_LONG).show();
                                                                // Goes back to the name step so the name can be
                                                                // entered again; the login data stored above stays
                                                                // in preferences.
                                                                replaceFrament(REGISTER_FRAGMENT_NAME, true, true);
                                                            }
                                                        });
                                                    }
                                                    break;
                                                    case 401: {
                                                        Bugfender.w("BUGFENDER", "Activity Welcome: Error login 401");
                                                        Log.w("ACTIVITY_WELCOME", "Error login 401");
                                                        Toast.makeText(getApplicationContext(), "Error login", Toast.LENGTH_LONG).show();
                                                        // A 401 returns to the phone step so the number can
                                                        // be verified again.
                                                        replaceFrament(REGISTER_FRAGMENT_PHONE, true, true);
                                                    }
                                                    break;
                                                    default: {
                                                        Bugfender.w("BUGFENDER", "Activity Welcome: Error login " + response.code());
                                                        Log.w("ACTIVITY_WELCOME", "Error login " + response.code());
                                                        Toast.makeText(getApplicationContext(), "Error login", Toast.LENGTH_LONG).show();
                                                        replaceFrament(REGISTER_FRAGMENT_PHONE, true, true);
                                                    }
                                                }


                                            } else {
                                                Bugfender.w("BUGFENDER", "Activity Welcome: Error login: response = null");
                                                Log.w("ACTIVITY_WELCOME", "Error login : response = null");
                                                Toast.makeText(getApplicationContext(), "Error login", Toast.LENGTH_LONG).show();
                                                replaceFrament(REGISTER_FRAGMENT_PHONE, true, true);
                                            }
                                            // Runs after every branch above; the empty catch also
                                            // covers a dialog that was never created.
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<DigitsLoginResponse> call, Throwable t) {
                                            Bugfender.e("BUGFENDER", "Activity Welcome: Error login " + t.toString());
                                            Log.e("ACTIVITY_WELCOME", "Error login " + t.toString());
                                            Toast.makeText(getApplicationContext(), "Error login", Toast.LENGTH_LONG).show();
                                            try {
                                                progressDialog.dismiss();
                                            } catch (Exception ex) {
                                            }
                                            // A network or conversion failure also returns to the
                                            // phone step, after the dialog is dismissed.
                                            replaceFrament(REGISTER_FRAGMENT_PHONE, true, true);
                                        }
                                    });
                                }

                            } else {
                                // Reached when countryCode is empty.
                                try {
                                    contentFragment.setError("Error with country code");
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            Bugfender.e("BUGFENDER", "signInWithCredential:failure" + task.getException());
                            Log.e("ACTIVITY_WELCOME", "signInWithCredential:failure", task.getException());
                            // Only invalid-credential failures, such as a wrong code, are shown to
                            // the user; other sign-in failures are only logged.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                try {
                                    contentFragment.setError(task.getException().getMessage());
                                } catch (NullPointerException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Registers the stored push token against the session token with a fixed platform literal; the
     * outcome is only logged.
     */
    private void callAddPushToken(String token, String pushToken) {
        UsersService service = ServicesFactory.getInstance().getUsersService();
        Call<Void> response = service.registerPush(new RegisterPushRequest(token, pushToken, "android"));
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Bugfender.d("BUGFENDER", "Success callAddPushToken");
                Log.d("ACTIVITY_WELCOME", "Success callAddPushToken");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Bugfender.e("BUGFENDER", "Failure callAddPushToken");
                Log.e("ACTIVITY_WELCOME", "Failure callAddPushToken");
            }
        });
    }

    /**
     * Links the logging library's device identifier to the session token on the server; the
     * outcome is only logged.
     */
    private void registerBugfenderToken(String token) {
        UsersService service = ServicesFactory.getInstance().getUsersService();
        Call<Void> response = service.registerBugfender(new RegisterBugfenderRequest(token, Bugfender.getDeviceIdentifier()));
        response.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Bugfender.d("BUGFENDER", "Success registerBugfenderToken");
                Log.d(TAG, "Success registerBugfenderToken");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Bugfender.e("BUGFENDER", "Failure registerBugfenderToken");
                Log.e(TAG, "Failure registerBugfenderToken");
            }
        });
    }

    /**
     * Opens home and closes this activity, with no wizard check.
     */
    private void goToHome() {
        Intent i = new Intent(ActivityWelcome.this, ActivityHome.class);
        startActivity(i);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results are forwarded to contentFragment so the step that started the crop can
        // handle them.
        if (requestCode == UCrop.REQUEST_CROP) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }else if (requestCode == 1234) {
            goWizardOrHome();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void backButton() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Steps down one index with reverse animation, for example from code (2) to phone (1).
        // Only on the name step does the system back close the activity.
        if (currentFragment > REGISTER_FRAGMENT_NAME) {
            replaceFrament(currentFragment - 1, true, true);
        } else {
            super.onBackPressed();
        }
    }




}
