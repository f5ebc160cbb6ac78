package com.selviren.mobile.sdk.api

/**
 * The theme of the web content; AUTOMATIC follows the device.
 */
enum class KlarnaTheme {
    LIGHT,
    DARK,
    AUTOMATIC;

    override fun toString(): String = name.lowercase()

    companion object {
        @JvmStatic
        val default: KlarnaTheme = LIGHT
    }
}
