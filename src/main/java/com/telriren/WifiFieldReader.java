package com.telriren;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Collects the signal strength (RSSI, dBm) of the current Wi-Fi connection.
 */
public final class WifiFieldReader implements Supplier {
    public final Context context;

    public WifiFieldReader(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? null : Integer.valueOf(info.getRssi());
        } catch (Throwable th) {
            return null;
        }
    }
}
