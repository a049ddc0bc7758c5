/*
 * Holds the welcome flow's step state: a four-slot array of register fragments made in the
 * constructor, a current-step index that starts at 0, and the activity, context and fragment
 * manager passed in by the caller.
 */
package com.app.wayo.screens.welcome;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.app.wayo.screens.welcome.fragments.FragmentRegister;

public class WelcomeManager {

    private final int MAX_FRG = 4;

    /**
     * Step indexes for the fragments array; each one is below MAX_FRG, so every step has its own
     * slot.
     */
    public final int REGISTER_FRAGMENT_NAME = 0;
    public final int REGISTER_FRAGMENT_DIGITS = 1;
    public final int REGISTER_FRAGMENT_PICTURE = 2;
    public final int REGISTER_FRAGMENT_RESULT = 3;

    private FragmentRegister[] fragments;
    private FragmentRegister contentFragment;
    private FragmentManager fragmentManager;
    private Context context;
    private ImageView backButton;
    private ActivityWelcome view;
    private int currentFragment = 0;

    public WelcomeManager(ActivityWelcome view, Context context, FragmentManager fragmentManager) {
        this.initFragments();
        this.view = view;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    private void initFragments() {
        fragments = new FragmentRegister[MAX_FRG];
    }

    public void nextStep(){
        // Moves to the next step index, e.g. from REGISTER_FRAGMENT_NAME (0) to
        // REGISTER_FRAGMENT_DIGITS (1).
        this.currentFragment++;
    }

    public void replaceFrament(int step, boolean canGoBack, boolean useAnimation){

    }

}
