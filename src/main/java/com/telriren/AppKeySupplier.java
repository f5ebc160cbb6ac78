package com.telriren;

/**
 * Collects the app key the SDK is configured with.
 */
public final class AppKeySupplier implements Supplier {
    public final SdkConfig config;

    public AppKeySupplier(SdkConfig config) {
        this.config = config;
    }

    @Override
    public final Object get() {
        try {
            return config.appKey;
        } catch (Throwable th) {
            return "";
        }
    }
}
