package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Only isSupported and getDeviceId declare RemoteException; the other getters declare none.
 */
public interface IDeviceIdService extends IInterface{
    String getAaid();

    String getOaid();

    String getVaid();

    boolean isSupported() throws RemoteException;

    String getDeviceId() throws RemoteException;
}
