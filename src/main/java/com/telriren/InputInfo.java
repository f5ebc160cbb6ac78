package com.telriren;

import android.view.InputDevice;

/**
 * Collects the names of the input devices, comma-separated.
 */
public final class InputInfo implements Supplier {
    public InputInfo() {
    }

    @Override
    public final Object get() {
        try {
            StringBuilder names = new StringBuilder();
            for (int id : InputDevice.getDeviceIds()) {
                InputDevice device = InputDevice.getDevice(id);
                if (device != null) {
                    if (names.length() > 0) {
                        names.append(',');
                    }
                    names.append(device.getName());
                }
            }
            return names.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
