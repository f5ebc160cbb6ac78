package com.selviren.mobile.sdk.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How much the SDK writes to the console.
 */
@Serializable
enum class KlarnaLoggingLevel {
    @SerialName("off")
    Off,

    @SerialName("error")
    Error,

    @SerialName("verbose")
    Verbose;

    companion object {
        @JvmStatic
        val default: KlarnaLoggingLevel get() = Off
    }
}
