package com.telriren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Supplier that puts off gathering network details until it is asked. It keeps the context and the
 * three system managers passed to the constructor, and each get call hands all of them to
 * DeviceUtils.collectInfo again.
 */
public final class NetworkInfoSupplier implements Supplier {

    public final Context context;
    public final WifiManager wifiManager;
    public final ConnectivityManager connectivityManager;
    public final TelephonyManager telephonyManager;

    public NetworkInfoSupplier(
            Context context,
            WifiManager wifiManager,
            ConnectivityManager connectivityManager,
            TelephonyManager telephonyManager) {
        this.context = context;
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final Object get() {
        return DeviceUtils.collectInfo(context, wifiManager, connectivityManager, telephonyManager);
    }



}
