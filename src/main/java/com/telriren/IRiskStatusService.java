package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface: checkRisk (transaction 1) and getStatus (transaction 3); callers must handle RemoteException.
 */
public interface IRiskStatusService extends IInterface {

    boolean checkRisk() throws RemoteException;

    String getStatus() throws RemoteException;
}
