package com.selviren.mobile.sdk.api

import kotlinx.serialization.Serializable

/**
 * How much the SDK writes to the log: nothing, errors only, or everything.
 */
@Serializable
enum class KlarnaLoggingLevel {
    Off,
    Error,
    Verbose;

    companion object {
        @JvmStatic
        val default: KlarnaLoggingLevel = Off
    }
}
