// Stand-in for Firebase's instance id: the served one needs the app's Firebase project and Google's push service,
// neither of which can be had here. Only the members this app calls; no push token is ever issued, so callers take
// their own fallback.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token, or null while none has been issued. */
    public String getToken() {
        return null;
    }
}
