package com.telriren;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Collects the name of the default accelerometer.
 */
public final class SensorInfo implements Supplier {
    public final Context context;

    public SensorInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            return sensor == null ? null : sensor.getName();
        } catch (Throwable th) {
            return null;
        }
    }
}
