/*
 * Callback through which a screen reports the Facebook id after login.
 */
package com.app.wayo.screens.invite;

public interface InviteActivityListener {
    void onFacebookLogged(String id);
}
