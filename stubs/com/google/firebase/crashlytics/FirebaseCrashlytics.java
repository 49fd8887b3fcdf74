/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics). The served AAR needs
 * play-services-basement 18 (the ads need 8.4.0) and an initialised FirebaseApp, so it fails at
 * run time here. There is no crash back end: a recorded exception goes to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal exception recorded", throwable);
    }
}
