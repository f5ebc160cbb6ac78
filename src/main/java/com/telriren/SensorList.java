package com.telriren;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Collects the number of sensors the device reports.
 */
public final class SensorList implements Supplier {
    public SensorList() {
    }

    @Override
    public final Object get() {
        try {
            Context context = AppContextHolder.getAppContext();
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            return Integer.valueOf(sensorManager.getSensorList(Sensor.TYPE_ALL).size());
        } catch (Throwable th) {
            return null;
        }
    }
}
