package com.selviren.mobile.sdk.api

/**
 * The environment a component runs against.
 */
enum class KlarnaEnvironment {
    DEMO,
    PRODUCTION,
    STAGING,
    PLAYGROUND;

    companion object {
        @JvmStatic
        val default: KlarnaEnvironment = PRODUCTION
    }
}
