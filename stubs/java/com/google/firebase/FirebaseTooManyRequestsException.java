// Stand-in for Firebase's FirebaseTooManyRequestsException (the stand-in sign-in never sends it).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
