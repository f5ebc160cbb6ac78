package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls the proxy makes: isSupported (transaction 3) and getDeviceId (transaction 1). The other getters
 * that SdkBinderStub serves are declared there.
 */
public interface IDeviceIdService extends IInterface{
    boolean isSupported() throws RemoteException;

    String getDeviceId() throws RemoteException;
}
