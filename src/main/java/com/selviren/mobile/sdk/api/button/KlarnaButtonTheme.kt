package com.selviren.mobile.sdk.api.button

/**
 * Colours of a Klarna button: light, dark, or following the device.
 */
enum class KlarnaButtonTheme {
    LIGHT,
    DARK,
    AUTO
}
