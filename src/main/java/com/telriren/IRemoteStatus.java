package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteStatus extends IInterface {

    /**
     * getName (transaction 1) crosses the Binder and may throw RemoteException.
     */
    String getName() throws RemoteException;

}
