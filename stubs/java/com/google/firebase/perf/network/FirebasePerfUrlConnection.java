// Stand-in for Firebase Performance Monitoring (not served here): the calls it wraps go through unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    /** Hands back the connection it is given. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
