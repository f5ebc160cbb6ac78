// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.common;

import android.content.Context;

/** Play services stand here as present; whether Google Pay can pay is the wallet's answer. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
