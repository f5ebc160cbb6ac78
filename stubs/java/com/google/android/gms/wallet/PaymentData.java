// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.wallet;

import android.content.Intent;

/** What the Google Pay sheet hands back: its JSON, carried in the result intent. */
public final class PaymentData {
    public static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
