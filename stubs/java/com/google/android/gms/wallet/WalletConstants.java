// Stand-in for Google Pay in Play services (the wallet is not served by any registry here, and its check asks the device's Play services app): only the members Adyen's Google Pay component calls.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {}
}
