/*
 * Shows a dialog that either counts down and then sends an SOS to the user's contacts, or, when an
 * SOS end time is stored in preferences, offers to cancel that SOS. onCreateView picks the mode
 * from that stored string. In send mode, the countdown's end or the send-now button leads to
 * sendSOS. In cancel mode, the button leads to cancelSOS. Both network callbacks update
 * preferences and global data, notify the SosDialogListener through onSosCall and dismiss the
 * dialog. Beside them, a map with gestures off shows the user's last position with a marker
 * rendered from an inflated view, first with the default avatar and then with the downloaded one.
 */
package com.app.wayo.screens.sos;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.app.wayo.adapters.SosContactsAdapter;
import com.app.wayo.components.images.CircleCachedImageView;
import com.app.wayo.components.layout.TextViewCustomFont;
import com.app.wayo.components.timerAvatars.TimerAvatar;
import com.app.wayo.entities.ActiveSOS;
import com.app.wayo.entities.httpRequest.users.SOSRequest;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.SOSContact;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.StringUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view fields are bound in onCreateView, while map, markerView and markerImageView are set
 * only in onMapReady, so the marker bitmap helpers work only after the map is ready.
 */
public class SosDialog extends DialogFragment implements OnMapReadyCallback {
    public static final String SOSDIALOG_PARAM_LATITUDE = "sosdialog_param_latitude";
    public static final String SOSDIALOG_PARAM_LONGITUDE = "sosdialog_param_longitude";
    public static final String SOSDIALOG_PARAM_DRAWABLE = "sosdialog_param_drawable";
    private SupportMapFragment sMapFragment;
	private TextViewCustomFont timer;
	private TextViewCustomFont textSending;
	private ListView contactsList;
	private TextViewCustomFont sendNowButtonText;
	private ImageView closeButton;
	private LinearLayout sendNowButton;
	private SosDialogListener callback;
	private CountDownTimer timerCountdown;
	private GoogleMap  map;
	private View markerView;
	private CircleCachedImageView markerImageView;
	// Picasso holds targets weakly, so pending ones are kept here until loaded
	final Set<Target> protectedFromGarbageCollectorTargets = new HashSet<>();
	private SosContactsAdapter adapter;
	private SharedPreferencesManager sharedPreferencesManager;

	/**
	 * Stores the three values in the fragment's arguments under the public key constants, so they
	 * are kept when the system recreates the fragment.
	 */
	public static SosDialog newInstance(double latitude, double longitude, int drawable) {
		SosDialog f = new SosDialog();

		Bundle args = new Bundle();
		args.putDouble(SOSDIALOG_PARAM_LATITUDE, latitude);
		args.putDouble(SOSDIALOG_PARAM_LONGITUDE, longitude);
		args.putInt(SOSDIALOG_PARAM_DRAWABLE, drawable);

		f.setArguments(args);

		return f;
	}

	public SosDialogListener getCallback() {
		return callback;
	}

	public void setCallback(SosDialogListener callback) {
		this.callback = callback;
	}

	/**
	 * Sets an empty arguments bundle, so getArguments() returns a bundle rather than null.
	 */
	public static SosDialog newInstance() {
		SosDialog f = new SosDialog();

		Bundle args = new Bundle();

		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {

		// An empty string is the default and means no SOS is stored; any other value is taken as
		// the end time of an active SOS.
		sharedPreferencesManager = new SharedPreferencesManager(getContext());
		String sosTime = sharedPreferencesManager.readPreference("shared_preferences_user_active_sos_time", "");

		final View rootView = inflater.inflate(R.layout.dialog_sos, container, false);
		// A window feature must be requested before any content is set on the window, so this call
		// has to come before setContentView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setContentView(R.layout.dialog_sos);
		getDialog().setCancelable(false);

		getDialog().setCanceledOnTouchOutside(false);
		// Back still closes the dialog even though it is not cancelable, and stops the countdown
		// as the close button does. Returning true consumes the key so nothing else handles it.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(timerCountdown != null) {
						timerCountdown.cancel();
					}
					dialog.dismiss();
					return true;
				}

				return false;
			}
		});

		// Copies the current window attributes first, so only width, height and gravity change and
		// the other attributes stay as they were.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getDialog().getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;

		getDialog().getWindow().setAttributes(lp);

		// The map is added as a child fragment in R.id.dialog_map; getMapAsync calls onMapReady
		// later, after this method has returned.
		sMapFragment = new SupportMapFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.dialog_map, sMapFragment).commit();
		sMapFragment.getMapAsync(this);

		timer = (TextViewCustomFont) rootView.findViewById(R.id.sos_dialog_timer);
		textSending = (TextViewCustomFont) rootView.findViewById(R.id.sos_dialog_we_send_text);
		contactsList = (ListView) rootView.findViewById(R.id.sos_dialog_contacts_list);
		sendNowButtonText = (TextViewCustomFont) rootView.findViewById(R.id.sos_dialog_send_now_button_text);
		closeButton = (ImageView) rootView.findViewById(R.id.sos_dialog_close_button);
		sendNowButton = (LinearLayout) rootView.findViewById(R.id.sos_dialog_send_now_button);

		// The null check matters because cancel mode never creates a countdown.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getDialog().dismiss();
				if(timerCountdown != null) {
					timerCountdown.cancel();
				}
			}
		});

		// Any non-empty stored value chooses cancel mode, whatever date it holds, since the date
		// is not checked here.
		if(StringUtils.isEmptyOrNull(sosTime)) {
			initActivated(rootView);
		} else {
			initDisable(rootView);
		}

		return rootView;
	}

	/**
	 * No countdown is created on this path, so timerCountdown stays null and every later cancel()
	 * on it has to be guarded.
	 */
	private void initDisable(View rootView) {
		sendNowButtonText.setText(getContext().getString(R.string.sos_cancel));
		textSending.setVisibility(View. GONE);

		sendNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Disabling the button stops a second cancel request; the shown code never enables
				// it again, and every outcome of the request dismisses the dialog.
				view.setEnabled(false);

				cancelSOS();
			}
		});

	}

	/**
	 * Only an HTTP 200 clears the state. Any other status code, or a network failure, just closes
	 * the dialog and leaves the stored SOS time in place.
	 */
	private void cancelSOS(){
		final String token =  GlobalDataManager.getInstance(getContext()).getGlobalData().getToken();
		UsersService service = ServicesFactory.getInstance().getUsersService();
		Call<Void> response = service.cancelSOS(token);

		response.enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				if (response != null && response.code() == 200) {

					try {
						// Writing an empty string makes the next opening of the dialog take send
						// mode.
						sharedPreferencesManager.writeIntoPreferences("shared_preferences_user_active_sos_time", "");
					}catch (Exception ex) {}

					GlobalDataManager.getInstance(getContext()).getGlobalData().setActiveSOS(null);

					// The break means only the first avatar of type SOS_SEND is marked as removed.
					for(TimerAvatar ta : GlobalDataManager.getInstance(getContext()).getTimerAvatars()) {
						if(ta.getType() == TimerAvatar.TIMER_TYPE.SOS_SEND) {
							ta.setRemoved(true);
							break;
						}
					}

					if(callback != null) {
						callback.onSosCall();
					}

					// getDialog() can return null if the fragment has already gone when the
					// response arrives; the NullPointerException is caught so the callback does
					// not crash.
					try {
						getDialog().dismiss();
					} catch(NullPointerException ex) {
						ex.printStackTrace();
					}
				} else {
					try {
						getDialog().dismiss();
					} catch(NullPointerException ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				if(getDialog() != null) {
					getDialog().dismiss();
				}
			}
		});
	}

	/**
	 * Sets up send mode: the send-now button, the contact list and an automatic send when the
	 * countdown ends.
	 */
	private void initActivated(View rootView) {
		sendNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Disabled before the request, and the countdown stopped, so neither a second tap nor
				// the countdown's end can start a second send.
				view.setEnabled(false);
				timerCountdown.cancel();

				sendSOS();
			}
		});

		// The adapter gets a new list holding the same contact objects, not the global list
		// itself.
		List<SOSContact> contactListData = new ArrayList<>();
		for(SOSContact contact : GlobalDataManager.getInstance(getContext()).getGlobalData().getContactsToSendSOS()) {
			contactListData.add(contact);
		}

		// Created before the adapter, which stops it from a contact's phone icon. Ticks every
		// second for 11 s and then sends the SOS by itself. Integer division truncates, so
		// 10999 ms left shows "10". onFinish writes 0 before sending.
		timerCountdown = new CountDownTimer(11000, 1000) {
			public void onTick(long millisUntilFinished) {
				timer.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished/1000));
			}

			public void onFinish() {
				timer.setText(String.format(Locale.getDefault(), "%d", 0));

				sendSOS();
			}
		}.start();

		// The adapter receives the countdown and the sending text, and can close the dialog
		// through closeDialog.
		adapter =  new SosContactsAdapter(getActivity(), contactListData, textSending, timerCountdown, new SosContactsAdapter.SosDialogListener() {
			@Override
			public void onCloseDialog() {
				closeDialog();
			}
		});

		contactsList.setAdapter(adapter);
		// The count comes from the starting list; with three contacts it is passed as the string
		// "3".
		textSending.setText(getString(R.string.sos_we_send, "" + contactListData.size()));
	}

	/**
	 * The ids come from the adapter's current data, not from the starting list, so the request
	 * uses whatever contacts the adapter holds at send time.
	 */
	private void sendSOS() {
		String token = GlobalDataManager.getInstance(getContext()).getGlobalData().getToken();

        List<String> selectedIds = new ArrayList<>();
        // With zero contacts, an empty id list is still sent.
        for(SOSContact c : adapter.getData()) {
            selectedIds.add(c.getUserId());
        }

		UsersService service = ServicesFactory.getInstance().getUsersService();
		Call<ActiveSOS> response = service.sendSOS(new SOSRequest(token, selectedIds));

		response.enqueue(new Callback<ActiveSOS>() {
			@Override
			public void onResponse(Call<ActiveSOS> call, Response<ActiveSOS> response) {
				if (response != null && response.code() == 200) {
					// When the countdown itself triggered the send, it has already finished, and
					// cancel() then has no effect.
					timerCountdown.cancel();

					if(getDialog() != null) {
						getDialog().dismiss();
					}

					//Write in shared preferences
					sharedPreferencesManager.writeIntoPreferences("shared_preferences_user_active_sos_time", response.body().getEndDate());

					// The end date is read as UTC in the pattern yyyy-MM-dd'T'HH:mm:ss.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

					long currentTime = Calendar.getInstance().getTime().getTime();
					// This starts as true, so an end date that cannot be parsed still counts as an
					// active SOS.
					boolean activeSos = true;
					try {
						Date sosEndDate = formatter.parse(response.body().getEndDate());
						// An end date already in the past means the returned SOS is not stored as
						// active and the listener is not told, though the end date was still
						// written to preferences above.
						if(sosEndDate.before(Calendar.getInstance().getTime())) {
							activeSos = false;
						}
						long sosEndTimeMilliseconds = sosEndDate.getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if(activeSos) {
						GlobalDataManager.getInstance(getContext()).getGlobalData().setActiveSOS(response.body());
						if(callback != null) {
							callback.onSosCall();
						}
					}
				} else {
					// A non-200 response stops the countdown and closes the dialog without
					// changing any stored state.
					timerCountdown.cancel();
					try {
						getDialog().dismiss();
					} catch(NullPointerException ex) {
					}
				}
			}

			@Override
			public void onFailure(Call<ActiveSOS> call, Throwable t) {
				// The try guards against a null timerCountdown, as elsewhere in this class.
				try {
					timerCountdown.cancel();
				}catch (Exception ex) {

				}
				if(getDialog() != null) {
					getDialog().dismiss();
				}
			}
		});

	}

	/**
	 * The adapter calls this through onCloseDialog; it stops the countdown first, so an automatic
	 * send cannot start while the dismiss is pending.
	 */
	private void closeDialog(){
		try {
			timerCountdown.cancel();
		}catch (Exception ex) {}

		// The Handler is created on the calling thread, so the delayed dismiss runs on that
		// thread's looper.
		Handler handler = new Handler();
		// The dismiss runs 250 ms after the countdown is stopped, unless the dialog is closed by then.
		handler.postDelayed(new Runnable() { public void run() { if(getDialog() != null) getDialog().dismiss();} }, 250);
	}

	/**
	 * Stops the countdown if the dialog is cancelled; the try catches the null timer of cancel
	 * mode.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		try {
			timerCountdown.cancel();
		}catch (Exception ex) {}
	}

	/**
	 * Renders markerView with the given drawable at its natural size. Both measure specs are
	 * UNSPECIFIED, the view is laid out at its measured size, and its background and content are
	 * drawn into a new ARGB_8888 bitmap of that size.
	 */
	private Bitmap getMarkerBitmapFromView(@DrawableRes int resId) {

		markerImageView.setImageResource(resId);
		markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		markerView.buildDrawingCache();
		Bitmap returnedBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Drawable drawable = markerView.getBackground();
		if (drawable != null)
			drawable.draw(canvas);
		markerView.draw(canvas);
		return returnedBitmap;
	}

	/**
	 * Does the same as the drawable version, but with a loaded bitmap and a caller-supplied view.
	 * measure(0, 0) works because a spec of 0 is size 0 in UNSPECIFIED mode, the same as
	 * makeMeasureSpec(0, UNSPECIFIED).
	 */
	private Bitmap getMarkerBitmapFromView(View view, Bitmap bitmap) {
		markerImageView.setImageBitmap(bitmap);

		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Drawable drawable = view.getBackground();
		if (drawable != null)
			drawable.draw(canvas);
		view.draw(canvas);
		return returnedBitmap;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Disabling all gestures and the toolbar keeps the map a fixed preview of the position.
		map = googleMap;

		map.getUiSettings().setMapToolbarEnabled(false);
		map.getUiSettings().setAllGesturesEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the marker view is used only as an off-screen template for
		// bitmaps.
		markerView = inflater.inflate(R.layout.map_custom_marker, null);
		markerImageView = (CircleCachedImageView) markerView.findViewById(R.id.map_custom_marker_profile_photo);

        // The position comes from the global user's last position, not from the arguments set in
        // newInstance.
        LastPosition lp =  GlobalDataManager.getInstance(getContext()).getGlobalData().getUser().getLastPosition();
        LatLng latLng = new LatLng(lp.getLatitude(), lp.getLongitude());
        String avatarUrl = sharedPreferencesManager.readPreference("shared_preferences_user_sos_avatar", "");

        // Without an avatar URL, only the default marker is shown. With one, a default marker is
        // shown now and its icon is swapped once Picasso delivers the image.
        if (StringUtils.isEmptyOrNull(avatarUrl)) {
            map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.avatar_default))));
        } else {
            Marker myselfPosition = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.avatar_default)))
            );
            MarkerImageTarget target = new MarkerImageTarget(latLng, myselfPosition);
            target.getMarker();
            protectedFromGarbageCollectorTargets.add(target);
            // Picasso reports the result to the target as success or failure, and either callback
            // removes the target from the protecting set.
            Picasso.with(getContext()).load(avatarUrl).into(target);
        }

        // Zoom 14 centres the camera on the user's position at once, with no animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));

	}

    /**
     * Receives the downloaded avatar and applies it to a marker, creating the marker when none was
     * given.
     */
    private class MarkerImageTarget implements Target {
        private Marker marker;
        private LatLng latLng;

        public MarkerImageTarget() {

        }

        public MarkerImageTarget(LatLng latLng, Marker marker) {
            Log.d("TARGET", "Constructor");
            this.latLng = latLng;
            this.marker = marker;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("TARGET", "OnBitmapLoaded");
            // The target built in onMapReady carries the marker it created, so there the second
            // branch is taken.
            if(marker == null) {
                marker = map.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(markerView, bitmap)))
                );
                // A newly created marker gets a 1500 ms camera animation to zoom 16 at its
                // position.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16);
                map.animateCamera(cameraUpdate, 1500, null);
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(markerView, bitmap)));
                if(latLng != null) {
                    //Move marker to its final position
                    marker.setPosition(latLng);
                }
            }
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Log.d("TARGET", "onBitmapFailed");
            // On failure the marker keeps the default avatar icon, and the target is only
            // released.
            protectedFromGarbageCollectorTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Log.d("TARGET", "onPrepareLoad");
        }

        public Marker getMarker() {
            return marker;
        }
    }

    /**
     * onSosCall runs after a successful cancel, and after a successful send whose end date has not
     * passed or could not be parsed.
     */
    public interface SosDialogListener{
		void onSosCall();
	}
}
