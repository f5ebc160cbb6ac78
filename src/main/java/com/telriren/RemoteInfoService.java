package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for device details. Only lookup declares RemoteException.
 */
public interface RemoteInfoService extends IInterface {
    String getDeviceInfo();

    String getPackageName();

    String getSerial();

    String getVersion();

    boolean isEnabled();

    String lookup(String key) throws RemoteException;
}
