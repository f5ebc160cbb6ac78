package com.telriren;

import com.telriren.mobrisk.TDDeviceInfo;
import com.telriren.mobrisk.TDDeviceInfoCallbackAdapter;
import com.telriren.mobrisk.TDRiskCallback;

/**
 * Adapter: wraps a TDRiskCallback and forwards
 * only the black box of the device info.
 */
public final class RiskResultForwarder implements TDDeviceInfoCallbackAdapter {

    /**
     * Null is allowed here; onResult then does nothing.
     */
    public final TDRiskCallback callback;

    public RiskResultForwarder(TDRiskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(TDDeviceInfo result) {
        if (callback != null) {
            // A null result is still forwarded, as an empty string, so the callback always fires
            // once per result.
            String bb = (result == null) ? "" : result.getBlackBox();
            callback.onEvent(bb);
        }
    }
}
