// Stand-in for Firebase Auth (a sign-in service): signs in a phone number whose code PhoneAuthProvider sent,
// and keeps it in the application's SharedPreferences so the user stays signed in after a restart.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final String PREFS = "firebase_auth_stand_in";
    private static final String KEY_PHONE = "phone_number";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String phone = prefs().getString(KEY_PHONE, null);
        return phone == null ? null : new FirebaseUser(phone);
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.verifiedPhone(credential);
        if (phone == null) {
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The SMS verification code used to create the phone auth credential is invalid."));
        }
        prefs().edit().putString(KEY_PHONE, phone).commit();
        final FirebaseUser user = new FirebaseUser(phone);
        return new Task<AuthResult>(() -> user, null);
    }

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
