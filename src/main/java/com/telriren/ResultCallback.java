/*
 * Receives a numeric result code together with a device token string.
 */
package com.telriren;

public interface ResultCallback {
    void onResult(int resultCode, String deviceToken);
}
