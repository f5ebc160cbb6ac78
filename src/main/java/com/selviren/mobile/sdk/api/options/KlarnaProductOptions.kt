package com.selviren.mobile.sdk.api.options

/**
 * Product-specific options a merchant sets on a component.
 */
class KlarnaProductOptions(
    var checkoutOptions: KlarnaCheckoutOptions? = null,
    var paymentOptions: KlarnaPaymentOptions? = null,
)

/**
 * Checkout options: whether the merchant handles external payment methods and validation errors.
 */
class KlarnaCheckoutOptions(
    var merchantHandlesEPM: Boolean? = null,
    var merchantHandlesValidationErrors: Boolean? = null,
)

/**
 * Payments options: the data the payments page is initialised with.
 */
class KlarnaPaymentOptions(var initData: String? = null)
