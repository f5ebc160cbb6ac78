package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for device identity. Only getDeviceId and isAvailable declare RemoteException.
 */
public interface RemoteDeviceInfo extends IInterface {
    String getDeviceId() throws RemoteException;

    String getPackageName();

    String getSerial();

    String getVersion();

    boolean isAvailable() throws RemoteException;
}
