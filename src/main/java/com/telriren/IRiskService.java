package com.telriren;

import android.os.IInterface;

/**
 * Marker interface. It adds nothing beyond the binder accessor of IInterface.
 */
public interface IRiskService extends IInterface {

}
