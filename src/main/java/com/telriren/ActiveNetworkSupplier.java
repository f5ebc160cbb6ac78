/*
 * Wraps a ConnectivityManager as a Supplier whose get() returns the current active NetworkInfo,
 * which is null when no default network is active.
 */
package com.telriren;

import android.net.ConnectivityManager;

public final class ActiveNetworkSupplier implements Supplier {
    public final ConnectivityManager manager;

    public ActiveNetworkSupplier(ConnectivityManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object get() {
        return manager.getActiveNetworkInfo();
    }
}
