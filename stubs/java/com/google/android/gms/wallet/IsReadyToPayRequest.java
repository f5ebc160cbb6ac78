// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    public final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
