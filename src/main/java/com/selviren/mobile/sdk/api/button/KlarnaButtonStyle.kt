package com.selviren.mobile.sdk.api.button

/**
 * Whether a Klarna button is filled or only outlined.
 */
enum class KlarnaButtonStyle {
    FILLED,
    OUTLINED
}
