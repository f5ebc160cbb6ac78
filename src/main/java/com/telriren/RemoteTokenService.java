package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the token service: availability at transaction 1, the token at transaction 3.
 */
public interface RemoteTokenService extends IInterface {
    boolean isEnabled() throws RemoteException;

    String getToken() throws RemoteException;
}
