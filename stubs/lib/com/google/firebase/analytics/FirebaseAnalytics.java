// Stand-in for Firebase Analytics (not served by Maven Central): only the members this app calls; it records nothing
// and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;

/** The process-wide analytics handle; the app only obtains it. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
