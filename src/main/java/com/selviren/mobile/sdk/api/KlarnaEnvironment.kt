package com.selviren.mobile.sdk.api

import app.config2.ConfigIdentifiers

/**
 * The environment the SDK's components talk to.
 */
enum class KlarnaEnvironment(val configIdentifier: ConfigIdentifiers.EnvironmentConfigIdentifier) {
    DEMO(ConfigIdentifiers.EnvironmentConfigIdentifier.DEMO),
    PRODUCTION(ConfigIdentifiers.EnvironmentConfigIdentifier.PRODUCTION),
    STAGING(ConfigIdentifiers.EnvironmentConfigIdentifier.STAGING),
    PLAYGROUND(ConfigIdentifiers.EnvironmentConfigIdentifier.PLAYGROUND);

    companion object {
        @JvmStatic
        val default: KlarnaEnvironment get() = PRODUCTION
    }
}
