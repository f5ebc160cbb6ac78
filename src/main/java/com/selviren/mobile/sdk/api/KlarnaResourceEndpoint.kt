package com.selviren.mobile.sdk.api

import app.config2.ConfigIdentifiers

/**
 * The set of endpoints (alternative) the SDK loads its resources from.
 */
enum class KlarnaResourceEndpoint(val alternative: ConfigIdentifiers.ResourceEndpointConfigIdentifier) {
    ALTERNATIVE_1(ConfigIdentifiers.ResourceEndpointConfigIdentifier.ALTERNATIVE_1),
    ALTERNATIVE_2(ConfigIdentifiers.ResourceEndpointConfigIdentifier.ALTERNATIVE_2);

    /**
     * Where the SDK's configuration is fetched from for this endpoint.
     */
    fun getConfigUrl(): String = ConfigIdentifiers.configUrl(alternative)

    companion object {
        @JvmStatic
        val default: KlarnaResourceEndpoint get() = ALTERNATIVE_1
    }
}
