package com.telriren.mobrisk;

/**
 * The app's callback that receives only the black box.
 */
public interface TDRiskCallback {
    void onEvent(String blackBox);
}
