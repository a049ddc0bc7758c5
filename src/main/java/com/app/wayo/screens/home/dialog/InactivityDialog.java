/*
 * Shows a dialog that cannot be dismissed and counts down roughly eleven seconds. If the user does
 * nothing, it hands off to the listener's startInactivity. Tapping either the close button or the
 * send-now button instead cancels the countdown, dismisses the dialog and asks the listener to
 * restart its inactivity timer. The listener must be set through setCallback before either path is
 * reached; without one, neither path dismisses the dialog. The countdown is created and started in
 * onCreateView and cancelled in onCancel and onDestroyView.
 */
package com.app.wayo.screens.home.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wayo.R;
import com.app.wayo.utils.SharedPreferencesManager;

public class InactivityDialog extends DialogFragment {
    private CountDownTimer timerCountdown;
    private TextView timer;
    private TextView textSending;
    private ImageView closeButton;
    private LinearLayout sendNowButton;
    private TextView sendNowButtonText;
    /**
     * Receives the outcome: startInactivity when the countdown runs out, startInactivityTimer when
     * the user taps a button.
     */
    private InactivityDialogListener callback;
    SharedPreferencesManager sharedPreferencesManager;
    CoordinatorLayout coordinatorLayout;

    /**
     * Attaches an empty argument bundle; nothing in the dialog reads from it.
     */
    public static InactivityDialog newInstance() {
        InactivityDialog frag = new InactivityDialog();
        Bundle b = new Bundle();
        frag.setArguments(b);
        return frag;
    }

    public void setCallback(InactivityDialog.InactivityDialogListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferencesManager = new SharedPreferencesManager(getContext());
        View view = inflater.inflate(R.layout.dialog_inactivity, container, false);
        // requestFeature has to come before the dialog's content is set, which is why the title is
        // removed here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches cannot cancel the dialog, so the only ways out are the
        // countdown ending or a button tap.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the back key; every other key goes on to normal
                // handling.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
        // Copies the current window attributes and overrides only size and gravity, so the dialog
        // spans the full width, is as tall as its content and is centred.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(lp);

        timer = view.findViewById(R.id.sos_dialog_timer);
        textSending = view.findViewById(R.id.sos_dialog_we_send_text);

        new SharedPreferencesManager(getContext()).readPreference("shared_preferences_token", "");

        // 11 seconds countdown in millis, ticking every second
        timerCountdown = new CountDownTimer(11000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 10500 ms left shows 10 and 900 ms left shows 0.
                timer.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                timer.setText("0");
                // Runs only if the timer was not cancelled first; it shows 0 and then hands off to
                // the listener.
                startInactivity();
            }
        };
        timerCountdown.start();

        closeButton = view.findViewById(R.id.sos_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close behaves exactly like send-now: both stop the countdown and restart the
                // listener's inactivity timer.
                startTimer();
            }
        });

        sendNowButton = view.findViewById(R.id.sos_dialog_send_now_button);
        sendNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTimer();

            }
        });


        return view;
    }


    /**
     * Dismisses before notifying the listener; with no listener the dialog stays up showing 0.
     */
    private void startInactivity() {
        if (callback != null) {
            getDialog().dismiss();
            callback.startInactivity();
        }
    }

    /**
     * Cancels first so onFinish cannot fire later and call startInactivity after the user has
     * already chosen to restart the timer.
     */
    private void startTimer() {
        if (callback != null) {
            timerCountdown.cancel();
            getDialog().dismiss();
            callback.startInactivityTimer();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            timerCountdown.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the countdown so onFinish cannot run after the dialog is dismissed or recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerCountdown.cancel();
    }

    /**
     * startInactivity follows an expired countdown; startInactivityTimer follows a tap on either
     * button.
     */
    public interface InactivityDialogListener {

        void startInactivity();

        void startInactivityTimer();

    }
}
