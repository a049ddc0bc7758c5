/*
 * Keeps one process-wide holder for the login/register response and a list of timer avatars, so UI
 * and service code reach the same objects through getInstance. getInstance must run before
 * getGlobalData, because it stores the Context that getGlobalData uses to read preferences when no
 * user is loaded. Every setGlobalData call, including that restore, swaps in a fresh empty avatar
 * list.
 */
package com.app.wayo.utils;

import android.content.Context;

import com.app.wayo.components.timerAvatars.TimerAvatar;
import com.app.wayo.entities.httpResponse.login.LoginRegisterResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds data shared between UI and Service, such as the
 * LoginRegisterResponse data and the timer avatars.
 */

public class GlobalDataManager {

    private static GlobalDataManager instance;
    private LoginRegisterResponse mGlobalData;
    private ArrayList<TimerAvatar> mTimerAvatars;
    /**
     * Static, and replaced on every getInstance call, so it holds whichever Context asked last.
     */
    private static Context context;

    private GlobalDataManager() {
        if (mGlobalData == null) {
            mGlobalData = new LoginRegisterResponse();
            mTimerAvatars = new ArrayList<>();
        }
    }

    public static GlobalDataManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new GlobalDataManager();
        }
        context = ctx;
        return instance;
    }

    public LoginRegisterResponse getGlobalData() {
        if (mGlobalData == null) {
            mGlobalData = new LoginRegisterResponse();
            mTimerAvatars = new ArrayList<>();
        }

        // Restore the stored data when no user is loaded yet
        if (mGlobalData.getUser() == null) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
            Gson gson = new Gson();
            // The object parsed from the saved JSON becomes mGlobalData as it stands, and this
            // call returns it.
            LoginRegisterResponse globalData = gson.fromJson(sharedPreferencesManager.readPreference("shared_preferences_global_data", ""), LoginRegisterResponse.class);
            setGlobalData(globalData);
        }
        return mGlobalData;
    }

    public void setGlobalData(LoginRegisterResponse globalData) {
        mGlobalData = globalData;
        mTimerAvatars = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers share and change it; a reference kept across a
     * setGlobalData call points at the discarded list.
     */
    public ArrayList<TimerAvatar> getTimerAvatars() {
        return mTimerAvatars;
    }

}
