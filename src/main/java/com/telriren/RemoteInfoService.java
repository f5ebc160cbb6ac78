package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for device details: the proxy calls lookup (transaction 2). The other getters that
 * InterfaceStub serves are declared there.
 */
public interface RemoteInfoService extends IInterface {
    String lookup(String key) throws RemoteException;
}
