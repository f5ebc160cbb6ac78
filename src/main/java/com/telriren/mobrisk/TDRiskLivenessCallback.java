package com.telriren.mobrisk;

/**
 * The app's callback for the liveness module.
 */
public interface TDRiskLivenessCallback {
    void onSuccess(String result);

    void onError(String code, String message, String detail);
}
