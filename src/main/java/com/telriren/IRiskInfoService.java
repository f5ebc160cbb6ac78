package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Only getInfo declares RemoteException; getToken and getVersion declare none.
 */
public interface IRiskInfoService extends IInterface {

    String getInfo() throws RemoteException;

    String getToken();

    String getVersion();
}
