package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for device identity: isAvailable (transaction 1) and getDeviceId (transaction 3).
 */
public interface RemoteDeviceInfo extends IInterface {
    String getDeviceId() throws RemoteException;

    boolean isAvailable() throws RemoteException;
}
