// Stand-in for Firebase Crashlytics (not served by any registry here): only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes each breadcrumb to the log instead of keeping it for a crash report. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
