package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The risk service's call, answered in this process by the service itself or across processes by
 * RemoteServiceProxy.
 */
public interface IRiskService extends IInterface {

    String evaluate(String first, String second, String third) throws RemoteException;
}
