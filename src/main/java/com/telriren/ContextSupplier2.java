package com.telriren;

/**
 * Collects the app key the SDK is configured with.
 */
public final class ContextSupplier2 implements Supplier {
    public final SdkConfig config;

    public ContextSupplier2(SdkConfig config) {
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
