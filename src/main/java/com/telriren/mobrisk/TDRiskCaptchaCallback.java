package com.telriren.mobrisk;

/**
 * The app's callback for the captcha module.
 */
public interface TDRiskCaptchaCallback {
    void onReady();

    void onSuccess(String token);

    void onFailed(int code, String message);
}
