package com.telriren.mobrisk;

/**
 * The app's listener for the SDK's error codes.
 */
public interface TDErrorCodeCallback {
    void onResult(int code, String message);
}
