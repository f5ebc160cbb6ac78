package com.telriren;

import android.bluetooth.BluetoothAdapter;

/**
 * {@link ArrayProvider} implementation that returns the default
 * {@link BluetoothAdapter}.
 */
public final class BluetoothAdapterFetcher implements Supplier {
    public BluetoothAdapterFetcher() {
    }

    @Override
    public final Object get() {
        // Returns null on devices without Bluetooth, so callers must handle a null adapter.
        return BluetoothAdapter.getDefaultAdapter();
    }
}
