package com.telriren;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Only checkRisk and getStatus declare RemoteException; callers must handle it there.
 */
public interface IRiskStatusService extends IInterface {

    boolean checkRisk() throws RemoteException;

    String getStatus() throws RemoteException;

    String getAppId();

    String getSessionId();

    void reset();

    boolean isEnabled();
}
