package com.telriren;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Collects every sensor as "type,name,vendor", the sensors separated by ';'.
 */
public final class SensorDump implements Supplier {
    public SensorDump() {
    }

    @Override
    public final Object get() {
        try {
            Context context = AppContextHolder.getAppContext();
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            StringBuilder dump = new StringBuilder();
            for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                if (dump.length() > 0) {
                    dump.append(';');
                }
                dump.append(sensor.getType()).append(',').append(sensor.getName()).append(',').append(sensor.getVendor());
            }
            return dump.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
