package com.selviren.mobile.sdk.api

/**
 * The colour theme the SDK's pages are shown in.
 */
enum class KlarnaTheme {
    LIGHT,
    DARK,
    AUTOMATIC;

    companion object {
        @JvmStatic
        val default: KlarnaTheme get() = LIGHT
    }
}
