package com.telriren;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Collects the number of access points in the last Wi-Fi scan.
 */
public final class WifiScanState implements Supplier {
    public final Context context;

    public WifiScanState(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return Integer.valueOf(wifiManager.getScanResults().size());
        } catch (Throwable th) {
            return null;
        }
    }
}
