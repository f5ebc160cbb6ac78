package com.telriren.mobrisk;

/**
 * The app's callback for an asynchronous device-info call.
 */
public interface TDDeviceInfoCallbackAdapter {
    void onResult(TDDeviceInfo info);
}
