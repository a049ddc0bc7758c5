/*
 * Single test that launches the app and prints the texts of the screen it ends on. When the
 * wayo.signedIn property is set, it first stores that phone as signed in. It launches the splash
 * screen and, unless the splash shows a dialog, follows to the welcome screen, or to Home when
 * signed in. It then prints that screen's visible texts and those of any dialog fragment it shows.
 */
package com.app.wayo;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wayo.screens.home.ActivityHome;
import com.app.wayo.screens.splash.ActivitySplash;
import com.app.wayo.screens.welcome.ActivityWelcome;

import org.junit.Test;

/**
 * The README's start command: runs the app from its launcher activity under Robolectric against
 * the replacement server and prints what the screen it reaches holds. -Dwayo.signedIn=34:600111222
 * starts with that phone signed in, as after a registration on this device.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() {
        String signedIn = System.getProperty("wayo.signedIn");
        if (signedIn != null) {
            // cc[0] is the country code and cc[1] the phone. A value without a colon throws
            // ArrayIndexOutOfBoundsException, and a non-numeric code throws NumberFormatException.
            String[] cc = signedIn.split(":");
            signedIn(Integer.parseInt(cc[0]), cc[1]);
        }
        System.out.println("Replacement server: " + server.getUrl());
        // launch answers the battery-optimisation prompt and returns once the splash finishes or
        // shows a dialog.
        ActivitySplash splash = launch();
        Activity screen = splash;
        DialogFragment popup = shownDialog(splash);
        // A dialog on the splash keeps the app there, so only without one is the next activity
        // awaited.
        if (popup == null) {
            Class<? extends Activity> next = signedIn == null ? ActivityWelcome.class : ActivityHome.class;
            screen = follow(next);
            popup = shownDialog((FragmentActivity) screen);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // A dialog fragment that has no view yet is named nowhere and skipped.
        if (popup != null && popup.getView() != null) {
            System.out.println("Popup: " + popup.getClass().getSimpleName());
            print(popup.getView());
        }
    }

    private static void print(View v) {
        // A hidden view prunes its whole subtree, since none of its children are shown either.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint in brackets, so blank input fields still show
            // what they ask for.
            if (t.getText().length() > 0) {
                System.out.println("  " + t.getText());
            } else if (t.getHint() != null) {
                System.out.println("  [" + t.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
