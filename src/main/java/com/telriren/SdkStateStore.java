package com.telriren;

import android.content.Context;

/**
 * Keeps SDK state between runs: save stores the server's scan settings, apply pushes the collected
 * slots into native before the payload is built.
 */
public final class SdkStateStore {

    /** Persists the scan settings of a freshly loaded server config. */
    public static void save(Context context, SdkConfig sdkConfig, RiskConfig riskConfig) {
        ScanStateHelper.saveScan(context, sdkConfig, riskConfig);
    }

    /** Hands every valid, not excluded slot of resultMapper to native through FieldReporter. */
    public static void apply(ResultMapper resultMapper, boolean compress, long configType) throws IllegalAccessException {
        FieldReporter.report(resultMapper, compress, (int) configType);
    }
}
