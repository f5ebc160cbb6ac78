package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the signature query service: one call with three strings at transaction 1.
 */
public interface RemoteInterfaceProxy extends IInterface {
    String callRemote(String version, String extras, String token) throws RemoteException;
}
