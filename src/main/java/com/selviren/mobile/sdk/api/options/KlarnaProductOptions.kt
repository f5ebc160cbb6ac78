package com.selviren.mobile.sdk.api.options

/**
 * Product options a merchant gives a component; they go to the web content in the handshake.
 */
class KlarnaProductOptions(
    var checkoutOptions: KlarnaCheckoutOptions? = null,
    var paymentOptions: KlarnaPaymentOptions? = null
)

class KlarnaCheckoutOptions(
    var merchantHandlesEPM: Boolean? = null,
    var merchantHandlesValidationErrors: Boolean? = null
)

class KlarnaPaymentOptions(
    var initData: String? = null
)
