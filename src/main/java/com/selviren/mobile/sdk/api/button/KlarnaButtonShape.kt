package com.selviren.mobile.sdk.api.button

/**
 * Outline of a Klarna button.
 */
enum class KlarnaButtonShape {
    ROUNDED_RECT,
    RECTANGLE,
    PILL
}
