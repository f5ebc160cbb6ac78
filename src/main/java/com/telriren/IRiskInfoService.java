package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface with one call, getInfo (transaction 1).
 */
public interface IRiskInfoService extends IInterface {

    String getInfo() throws RemoteException;
}
