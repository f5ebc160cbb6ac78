// Stand-in for Firebase Crashlytics (a Google service no registry here serves): only the members the app calls.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Logs and exceptions go to the device log instead of the crash-report service. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }
}
