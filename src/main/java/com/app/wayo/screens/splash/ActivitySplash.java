/*
 * Startup screen that runs a chain of checks and then opens either the home screen or the welcome
 * screen. The chain runs in this order: a server version check, a request to exempt the app from
 * battery optimization, a battery-saver prompt, a location-settings check through GoogleApiClient,
 * a Firebase signed-in check, a phone-number login and, for premium users, a check of the store
 * subscription. Each step starts the next one from its callback, and most failures fall through to
 * the next step rather than stopping. onActivityResult resumes the chain by request code after any
 * system screen that a step opened. The fields sharedPreferencesManager, userData, mBillingManager
 * and mGoogleApiClient carry state from one step to the next.
 */
package com.app.wayo.screens.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.wayo.R;
import com.app.wayo.components.layout.CustomProgressDialog;
import com.app.wayo.components.popups.baseclasses.PopUp;
import com.app.wayo.components.popups.baseclasses.PopUpFactory;
import com.app.wayo.components.popups.baseclasses.PopupClickListener;
import com.app.wayo.entities.httpRequest.LoginRequest;
import com.app.wayo.entities.httpRequest.RegisterBugfenderRequest;
import com.app.wayo.entities.httpRequest.digits.DigitsLoginRequest;
import com.app.wayo.entities.httpRequest.push.RegisterPushRequest;
import com.app.wayo.entities.httpResponse.digits.DigitsLoginResponse;
import com.app.wayo.entities.httpResponse.login.CheckResponse;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.welcome.ActivityWelcome;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.app.wayo.utils.billing.BillingManager;
import com.app.wayo.utils.billing.MainViewController;
import com.app.wayo.utils.billing.OnResponseListener;
import com.bugfender.sdk.Bugfender;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySplash extends AppCompatActivity implements ContractSplash.View, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

	private String TAG = "ActivitySplash";
	/**
	 * Request code for the system dialog that exempts the app from battery optimization;
	 * onActivityResult matches it to resume at batterySavingPopup.
	 */
	int WHITE_LIST_CHECK = 135;
	public static final String PARAM_SOS_USER_ID = "param_sos_user_id";
	public static final String PARAM_SOS_USER_GROUP = "param_sos_user_group";
	private ContractSplash.Controller controller;
	private FirebaseAuth mAuth;
	private SharedPreferencesManager sharedPreferencesManager;
	CustomProgressDialog progressDialog;
	/**
	 * Shared by two flows, the settings screen opened from the battery-saver popup and the
	 * location resolution dialog; onActivityResult sends both to startSplash.
	 */
	int REQUEST_CHECK_SETTINGS = 100;
	protected GoogleApiClient mGoogleApiClient;
	protected LocationRequest locationRequest;

	/**
	 * Assigned in checkPremium and read by the callback field when billing setup finishes.
	 */
	private BillingManager mBillingManager = null;
	/**
	 * Filled by a successful login response and then handed to GlobalDataManager and preferences.
	 */
	LoginRegisterResponse userData;
	/**
	 * Read from preferences in login; if that read throws, they keep their earlier values (null on
	 * a first run), and login then goes to the welcome screen.
	 */
	String countryCode, phone;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// init starts the whole startup chain, so nothing else runs after the layout is set.
		init();
	}

	void init() {
		// The controller is attached before the chain starts and detached in onDestroy.
		controller = new ControllerSplash();
		controller.attachView(this);
		sharedPreferencesManager = new SharedPreferencesManager(this);
		checkVersion();
	}

	/**
	 * Sends the installed version name to the server, which replies with a status. Status 0
	 * continues the chain, 1 offers an optional update and 2 forces an update. A non-200 code, a
	 * null response, a network failure or unreadable package info all continue to whiteListPopup,
	 * so server trouble does not block startup.
	 */
	private void checkVersion() {
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String versionName = pInfo.versionName;

			Call<CheckResponse> response = ServicesFactory.getInstance().getUsersService().checkVersion("android", versionName);
			response.enqueue(new Callback<CheckResponse>() {
				@Override
				public void onResponse(Call<CheckResponse> call, Response<CheckResponse> response) {
					if(response != null) {
						if(response.code() == HttpURLConnection.HTTP_OK) {
							if(response.body().getStatus() == 0){
								whiteListPopup();
							} else if(response.body().getStatus() == 1) {
								// The update popups are shown only while the activity is not
								// finishing, because they are attached through the fragment
								// manager.
								if(!isFinishing()){
									//show popup recomended
									showRecommendPopup();
								}
							} else if(response.body().getStatus() == 2){
								//show popup mandatory
								if(!isFinishing()){
									showMandatoryPopup();
								}
							}
						} else {
							whiteListPopup();
						}
					} else {
						whiteListPopup();
					}
				}
				@Override
				public void onFailure(Call<CheckResponse> call, Throwable t) {
					whiteListPopup();
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			whiteListPopup();
		}
	}

	/**
	 * Non-cancelable update offer. The positive button opens the store listing and ends the
	 * process. The negative button resumes the chain at whiteListPopup.
	 */
	private void showRecommendPopup() throws IllegalStateException {
		Bundle bundle = new Bundle();
		bundle.putBoolean(PopUp.BundleParams.CANCELABLE, false);
		final PopUp popUp = PopUpFactory.create(PopUp.Type.UPDATE_OPTIONAL, bundle);
		if (popUp != null) {
			popUp.showPopUp(getSupportFragmentManager());
			popUp.setPositiveListener(new PopupClickListener() {
				@Override
				public void onClick(View view, DialogFragment dialog) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.app.wayo"));
					startActivity(intent);
					popUp.dismissPopUp();
					System.exit(0);
				}
			});
			popUp.setNegativeListener(new PopupClickListener() {
				@Override
				public void onClick(View view, DialogFragment dialog) {
					whiteListPopup();
					popUp.dismissPopUp();
				}
			});
		}
	}
	/**
	 * Same popup setup as the optional update, but both buttons end the process, so the chain
	 * never continues past this point.
	 */
	private void showMandatoryPopup() throws IllegalStateException {
		Bundle bundle = new Bundle();
		bundle.putBoolean(PopUp.BundleParams.CANCELABLE, false);
		final PopUp popUp = PopUpFactory.create(PopUp.Type.UPDATE_MANDATORY, bundle);
		if (popUp != null) {
			popUp.showPopUp(getSupportFragmentManager());
			popUp.setPositiveListener(new PopupClickListener() {
				@Override
				public void onClick(View view, DialogFragment dialog) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.app.wayo"));
					startActivity(intent);
					popUp.dismissPopUp();
					System.exit(0);
				}
			});
			popUp.setNegativeListener(new PopupClickListener() {
				@Override
				public void onClick(View view, DialogFragment dialog) {
					System.exit(0);
				}
			});
		}
	}


	/**
	 * Samsung devices skip the exemption request and go straight to batterySavingPopup. On API 23
	 * and above, an app that is already exempt also continues directly; otherwise the system
	 * exemption dialog opens and onActivityResult resumes the chain. Below API 23 the check does
	 * not exist, so the chain moves on.
	 */
	private void whiteListPopup() {
		if (Build.MANUFACTURER.equals("samsung")){
			batterySavingPopup();
		} else {
			// The following check will work for sdk 23 and above
			Bugfender.d("BUGFENDER",  "Android SDK version : " + android.os.Build.VERSION.SDK_INT);
			Log.d(TAG, "Android SDK version : " + android.os.Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				PowerManager pm = getSystemService(PowerManager.class);
				if(pm.isIgnoringBatteryOptimizations(getPackageName())){
					Bugfender.d("BUGFENDER",  "[DOZE] WayoGPS2 is on the list Ignoring battery optmitzations");
					Log.d(TAG,  "[DOZE] WayoGPS2 is on the list Ignoring battery optmitzations");
					batterySavingPopup();
				}else{
					try {
						Intent i = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:" + this.getPackageName()));
						startActivityForResult(i , WHITE_LIST_CHECK);
					} catch (ActivityNotFoundException e) {
						batterySavingPopup();
					}
				}
			} else {
				batterySavingPopup();
			}
		}
	}

	/**
	 * On API 21 and above with battery saver on, a non-cancelable popup asks the user to turn it
	 * off. Positive opens the system settings with REQUEST_CHECK_SETTINGS, so returning from them
	 * jumps to startSplash and skips the location step. Negative continues to requestGPS. With
	 * saver off, on older APIs, or if anything throws, the chain goes to requestGPS.
	 */
	private void batterySavingPopup() {
		try{
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				if (powerManager.isPowerSaveMode()){
					Bundle bundle = new Bundle();
					bundle.putBoolean(PopUp.BundleParams.CANCELABLE, false);
					PopUp popUp = PopUpFactory.create(PopUp.Type.BATTERY_SAVING_MODE, bundle);
					popUp.showPopUp(getSupportFragmentManager());
					popUp.setPositiveListener(new PopupClickListener() {
						@Override
						public void onClick(View view, DialogFragment dialog) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivityForResult(intent, REQUEST_CHECK_SETTINGS);
							dialog.dismiss();
						}
					});
					popUp.setNegativeListener(new PopupClickListener() {
						@Override
						public void onClick(View view, DialogFragment dialog) {
							requestGPS();
							dialog.dismiss();
						}
					});
				} else {
					requestGPS();
				}
			} else {
				requestGPS();
			}
		}catch(Exception e){
			requestGPS();
		}
	}

	/**
	 * Connects asynchronously; the outcome arrives in onConnected, onConnectionSuspended or
	 * onConnectionFailed. The preferences manager is recreated here in case it is still null.
	 */
	private void requestGPS() {
		if (sharedPreferencesManager == null) {
			sharedPreferencesManager = new SharedPreferencesManager(this);
		}
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mGoogleApiClient.connect();

		//initialize location request object
		locationRequest = LocationRequest.create();
		// High accuracy makes the settings check require GPS-level location, so a device with GPS
		// off gets the resolution dialog.
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	}

	/**
	 * A signed-in Firebase user goes on to the server login, and no user goes to the welcome
	 * screen. Any exception also goes to the welcome screen.
	 */
	private void startSplash() {
		try {
			mAuth = FirebaseAuth.getInstance();
			FirebaseUser u = mAuth.getCurrentUser();
			if (u != null) {
				login();
			} else {
				toWelcomeActivity();
			}
		} catch (Exception e){
			e.printStackTrace();
			toWelcomeActivity();
		}
	}


	/**
	 * Logs in with the stored country code and phone number and needs both to be non-empty. If
	 * either is missing, the user goes to the welcome screen.
	 */
	private void login() {
		progressDialog = new CustomProgressDialog(this);
		UsersService service = ServicesFactory.getInstance().getUsersService();
				try {
					countryCode = sharedPreferencesManager.readPreference("shared_preferences_country_code", "");
					phone = sharedPreferencesManager.readPreference("shared_preferences_phone", "");
				} catch (ClassCastException ex) {
					sharedPreferencesManager.clearPreference("shared_preferences_country_code");
					sharedPreferencesManager.clearPreference("shared_preferences_phone");
				}

		if (!StringUtils.isEmptyOrNull(countryCode) && !StringUtils.isEmptyOrNull(phone)) {

			// An empty version string is sent if the package info cannot be read.
			String version = "";
			try {
				version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			DigitsLoginRequest request = new DigitsLoginRequest(Integer.parseInt(countryCode), phone, "ES", version, "android");
			service.loginDigits(request).enqueue(new Callback<DigitsLoginResponse>() {
				@Override
				public void onResponse(Call<DigitsLoginResponse> call, Response<DigitsLoginResponse> response) {
					// On 200, the user data is saved to preferences as JSON and to
					// GlobalDataManager along with the token. The push token is registered only if
					// one is stored, and premium users are checked against the store before going
					// home. A 401 or any other code goes to the welcome screen.
					switch (response.code()) {
						case HttpURLConnection.HTTP_OK:
							userData = response.body().getData();
							Gson gson = new Gson();
							String userDataString = gson.toJson(userData);
							sharedPreferencesManager.writeIntoPreferences("shared_preferences_global_data", userDataString);
							GlobalDataManager.getInstance(getApplicationContext()).setGlobalData(userData);
							sharedPreferencesManager.writeIntoPreferences("shared_preferences_token", userData.getToken());
							String pushtoken = sharedPreferencesManager.readPreference("shared_preferences_user_push_token", "");
							// The push and Bugfender registrations are fire-and-forget; their
							// results are only logged and never hold up navigation.
							if(!StringUtils.isEmptyOrNull(pushtoken)){callAddPushToken(userData.getToken(), pushtoken);}
							registerBugfenderToken(userData.getToken());
							if(userData.isPremium()){checkPremium();}else{goToHome();}
							break;
						case HttpURLConnection.HTTP_UNAUTHORIZED:
							Bugfender.w("BUGFENDER", "Activity Welcome: Error login " + HttpURLConnection.HTTP_UNAUTHORIZED);
							Log.w(TAG, "Error login " + HttpURLConnection.HTTP_UNAUTHORIZED);
							toWelcomeActivity();
							break;
						default:
							Bugfender.w("BUGFENDER", "Activity Welcome: Error login " + response.code());
							Log.w(TAG, "Error login " + response.code());
							toWelcomeActivity();
							break;
					}
				}
				@Override
				public void onFailure(Call<DigitsLoginResponse> call, Throwable t) {

					Bugfender.e("BUGFENDER", "Activity Welcome: Error login " + t.toString());
					Log.e(TAG, "Error login " + t.toString());
					toWelcomeActivity();
				}
			});
		} else {
			toWelcomeActivity();
		}
	}

	/**
	 * Confirms a premium flag against the store. Once billing setup finishes, the callback field
	 * requests the subscription list, which arrives in currentSubsctiptions. Only that listener
	 * method acts; the others are left empty.
	 */
	private void checkPremium() {
		MainViewController mViewController = new MainViewController(callback);
		mBillingManager = new BillingManager(this, mViewController.getUpdateListener(), new OnResponseListener() {
			@Override
			public void onResponseSubs(List<SkuDetails> listSubs) {
			}

			@Override
			public void onResponseInApp(List<SkuDetails> listInApp) {

			}

			@Override
			public void onResponseSkuById(SkuDetails item) {
			}

			@Override
			public void onFinishPurchase(Purchase purchase) {

			}

			@Override
			public void currentSubsctiptions(List<Purchase> list) {
				// An empty list means no active subscription. The server is told to cancel, and
				// the local premium flag is cleared only when an HTTP response comes back (any
				// status code). A network failure still goes home but leaves the flag set. A
				// non-empty list goes home unchanged.
				if (list.size() == 0){
					//NO SUBs, remove premium
					//call api remove premium
					UsersService us = ServicesFactory.getInstance().getUsersService();
					String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");

					us.cancelSubscription(token).enqueue(new Callback<Void>() {
						@Override
						public void onResponse(Call<Void> call, Response<Void> response) {
							GlobalDataManager.getInstance(getApplicationContext()).getGlobalData().setPremium(false);
							goToHome();
						}

						@Override
						public void onFailure(Call<Void> call, Throwable t) {
							Log.d("BILLINGDEBUG", "RESPONSE FAILURE");
							goToHome();
						}
					});

				} else {
					//Has subs
					goToHome();
				}
			}
		});
	}

	/**
	 * Links billing setup to the subscription query; onBillingManagerSetupFinished uses
	 * mBillingManager, which checkPremium assigns.
	 */
	MainViewController.Callback callback = new MainViewController.Callback() {
		@Override
		public void onBillingManagerSetupFinished() {
			mBillingManager.getListSubs();
		}

		@Override
		public void onFinishPurchase(Purchase purchase) {

		}
	};

	/**
	 * After the exemption dialog, the chain continues to batterySavingPopup whether or not the
	 * user granted it. A REQUEST_CHECK_SETTINGS result goes to startSplash whatever the result
	 * code, so declining the location dialog still moves on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WHITE_LIST_CHECK){
			if (resultCode == RESULT_OK) {
				Bugfender.d("BUGFENDER", "[DOZE] WayoLight added to the list Ignoring battery optmitzations");
				Log.d(TAG, "[DOZE] WayoLight added to the list Ignoring battery optmitzations");
			} else {
				Bugfender.d("BUGFENDER", "[DOZE][ERROR]  Failed to add the WayoLight to the optimization list, RESULT : " + resultCode);
				Log.d(TAG, "[DOZE][ERROR]  Failed to add the WayoLight to the optimization list, RESULT : " + resultCode);
			}
			batterySavingPopup();
		} else if(requestCode == REQUEST_CHECK_SETTINGS) {
			startSplash();
		} else if(requestCode == 1234){
			checkVersion();
		}
	}

	/**
	 * Links the stored push token to the session token on the server; the result is only logged.
	 */
	private void callAddPushToken(String token, String pushToken) {
		UsersService service = ServicesFactory.getInstance().getUsersService();
		Call<Void> response = service.registerPush(new RegisterPushRequest(token, pushToken, "android"));
		response.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				Bugfender.d("BUGFENDER", "Success callAddPushToken");
				Log.d(TAG, "Success callAddPushToken");
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				Bugfender.e("BUGFENDER", "Failure callAddPushToken");
				Log.e(TAG, "Failure callAddPushToken");
			}
		});
	}

	/**
	 * Links this device's Bugfender identifier to the session token; the result is only logged.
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

	@Override
	protected void onDestroy() {
		// Detaching clears the controller's reference to this activity.
		controller.detachView();
		// disconnect also stops a client that is still connecting, so its callbacks do not run on
		// this destroyed screen; the client is null when the chain never got as far as requestGPS.
		if (mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * finish() removes the splash from the back stack, so Back from home does not return here; the
	 * welcome route does the same.
	 */
	private void goToHome() {
		Intent i = new Intent(ActivitySplash.this, ActivityHome.class);
		startActivity(i);
		finish();

	}

	private void toWelcomeActivity() {
		Intent i = new Intent(this, ActivityWelcome.class);
		startActivity(i);
		finish();
	}

	void passwordLogin() {
		sharedPreferencesManager = new SharedPreferencesManager(this);
		UsersService service = ServicesFactory.getInstance().getUsersService();
		Call<LoginRegisterResponse> response = service.loginV2(new LoginRequest("101", "ES", "101", 34, "3.1.194", "android"));
		response.enqueue(new Callback<LoginRegisterResponse>() {
			@Override
			public void onResponse(Call<LoginRegisterResponse> call, Response<LoginRegisterResponse> response) {
				if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
					userData = response.body();
					GlobalDataManager.getInstance(getApplicationContext()).setGlobalData(userData);
					sharedPreferencesManager.writeIntoPreferences("shared_preferences_token", userData.getToken());
					String pushtoken = sharedPreferencesManager.readPreference("shared_preferences_user_push_token", "");
					if(!StringUtils.isEmptyOrNull(pushtoken)){callAddPushToken(userData.getToken(), pushtoken);}
					registerBugfenderToken(userData.getToken());
					if(userData.isPremium()){checkPremium();}else{goToHome();}
				}
			}
			@Override
			public void onFailure(Call<LoginRegisterResponse> call, Throwable t) {
			}
		});
	}

	//Location
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// Builds the settings check from locationRequest, which requestGPS created; its result
		// arrives in onResult through this activity.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true); //this is the key ingredient to show dialog always when GPS is off

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(this);
	}

	/**
	 * A suspended or failed connection skips the location check and goes straight on, so location
	 * never blocks startup.
	 */
	@Override
	public void onConnectionSuspended(int i) {
		startSplash();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		startSplash();
	}

	@Override
	public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
		final Status status = locationSettingsResult.getStatus();
		switch (status.getStatusCode()) {
			// Settings that are already satisfied continue directly to the signed-in check.
			case LocationSettingsStatusCodes.SUCCESS:
				// All location settings are satisfied. The client can initialize location
				startSplash();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				// Location settings are not satisfied. But could be fixed by showing the user
				// a dialog.
				try {
					// Show the dialog by calling startResolutionForResult(),
					// and check the result in onActivityResult().
					status.startResolutionForResult(ActivitySplash.this, REQUEST_CHECK_SETTINGS);
				} catch (IntentSender.SendIntentException e) {
                    startSplash();
				}
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				// Location settings are not satisfied. However, we have no way to fix the
				// settings so we won't show the dialog.
                startSplash();
				break;
		}
	}
}
