package com.telriren;

/**
 * Holds the identifier provider registered when the vendor probe is handed its executor.
 */
public final class SdkRuntime {
    public static volatile IdentifierProvider provider;

    public static void register(IdentifierProvider identifierProvider) {
        provider = identifierProvider;
    }
}
