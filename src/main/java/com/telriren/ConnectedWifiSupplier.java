package com.telriren;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Collects the connected Wi-Fi's SSID, BSSID, IP address, link speed, MAC address and frequency,
 * joined by ResultMapper's separator in that order. Reads the WifiInfo through WifiInfoProvider,
 * so it is null without the Wi-Fi permissions.
 */
public final class ConnectedWifiSupplier implements Supplier {
    public final Context context;
    public final WifiManager wifiManager;

    public ConnectedWifiSupplier(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }

    @Override
    public final Object get() {
        try {
            WifiInfo info = (WifiInfo) new WifiInfoProvider(context, wifiManager).get();
            if (info == null) {
                return null;
            }
            String sep = ResultMapper.decodeSeparator();
            return info.getSSID() + sep + info.getBSSID() + sep + info.getIpAddress() + sep + info.getLinkSpeed()
                    + sep + info.getMacAddress() + sep + info.getFrequency();
        } catch (Throwable th) {
            return null;
        }
    }
}
