package com.telriren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Collects the active network's type name and subtype name, joined by ResultMapper's separator.
 */
public final class NetworkPair implements Supplier {
    public final Context context;
    public final ConnectivityManager manager;

    public NetworkPair(Context context, ConnectivityManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public final Object get() {
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return null;
            }
            return info.getTypeName() + ResultMapper.decodeSeparator() + info.getSubtypeName();
        } catch (Throwable th) {
            return null;
        }
    }
}
