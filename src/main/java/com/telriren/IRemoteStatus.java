package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteStatus extends IInterface {

    /**
     * getName crosses the Binder and may throw RemoteException, while isReady declares no
     * exception.
     */
    String getName() throws RemoteException;

    boolean isReady();

}
