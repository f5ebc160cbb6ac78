package com.telriren;

import android.content.Context;
import android.location.LocationManager;

/**
 * Collects whether the GPS location provider is enabled.
 */
public final class GpsInfo implements Supplier {
    public final Context context;

    public GpsInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return Boolean.valueOf(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        } catch (Throwable th) {
            return null;
        }
    }
}
