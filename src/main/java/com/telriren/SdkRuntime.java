package com.telriren;

/**
 * Process-wide values that the upload request sends as parameters, plus the identifier provider
 * registered when the vendor probe is handed its executor; the runtime counts as enabled once one
 * is registered.
 */
public final class SdkRuntime {
    public static volatile String optionalParam;
    public static volatile String extraParam;
    public static volatile String requiredParam;
    public static volatile String conditionalParam;
    public static volatile String signature;
    public static volatile boolean reportFlag;
    public static volatile IdentifierProvider provider;

    public static void register(IdentifierProvider identifierProvider) {
        provider = identifierProvider;
    }

    public static boolean isEnabled() {
        return provider != null;
    }
}
