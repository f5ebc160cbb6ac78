package com.selviren.mobile.sdk.api.button

/**
 * What a Klarna button says: the Klarna name alone, or with the product.
 */
enum class KlarnaButtonLabel {
    KLARNA,
    KLARNA_PRODUCT
}
