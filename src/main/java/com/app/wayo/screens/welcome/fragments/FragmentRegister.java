/*
 * Base type for the register steps: each step returns its input as strings and shows an error
 * message.
 */
package com.app.wayo.screens.welcome.fragments;

import android.support.v4.app.Fragment;

public abstract class FragmentRegister extends Fragment {

    public abstract String[] obtainData();

    public abstract void setError(String errorMsg);

}
