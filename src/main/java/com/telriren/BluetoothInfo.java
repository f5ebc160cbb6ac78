package com.telriren;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Collects the state of the default Bluetooth adapter (BluetoothAdapter.STATE_*), null without one.
 */
public final class BluetoothInfo implements Supplier {
    public final Context context;

    public BluetoothInfo(Context context) {
        this.context = context;
    }

    @Override
    public final Object get() {
        try {
            BluetoothAdapter adapter = (BluetoothAdapter) new BluetoothAdapterFetcher().get();
            return adapter == null ? null : Integer.valueOf(adapter.getState());
        } catch (Throwable th) {
            return null;
        }
    }
}
