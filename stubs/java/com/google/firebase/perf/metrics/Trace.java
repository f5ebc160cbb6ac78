// Stand-in for Firebase Performance Monitoring (not served by any registry here): only the members the app calls.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/** Measures from start to stop and writes the time to the log instead of sending it. */
public class Trace {
    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0) return;
        Log.i("FirebasePerformance", "trace " + name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        startedAt = -1;
    }
}
