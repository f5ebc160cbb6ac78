package com.selviren.mobile.sdk.api

/**
 * Which of the SDK's resource hosts a component loads its configuration and assets from.
 */
enum class KlarnaResourceEndpoint(private val host: String) {
    ALTERNATIVE_1("https://cdn.example"),
    ALTERNATIVE_2("https://cdn2.example");

    /** URL of the SDK's configuration file on this endpoint's host. */
    fun getConfigUrl(): String = "$host/mobile-sdk/config/v1/klarna_msdk_config.json"

    companion object {
        @JvmStatic
        val default: KlarnaResourceEndpoint = ALTERNATIVE_1
    }
}
