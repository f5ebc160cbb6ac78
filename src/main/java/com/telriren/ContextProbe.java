package com.telriren;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Collects the number of Bluetooth devices bonded to this device.
 */
public final class ContextProbe implements Supplier {
    public final Context context;

    public ContextProbe(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager.getAdapter();
            return adapter == null ? null : Integer.valueOf(adapter.getBondedDevices().size());
        } catch (Throwable th) {
            return null;
        }
    }
}
