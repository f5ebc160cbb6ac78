package com.telriren;

import android.content.Context;

/**
 * Holds the config and the context that the SDK's reports are made with.
 */
public final class RiskReporter {
    public SdkConfig config;
    public Context context;

    public RiskReporter(SdkConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    /** Takes up the app context once it is known. */
    public void update() {
        Context app = AppContextHolder.getAppContext();
        if (app != null) {
            this.context = app;
        }
    }
}
