package com.telriren;

/**
 * Receives a success flag together with a message.
 */
public interface ResultStatusCallback {
    void onResult(boolean success, String message);
}
