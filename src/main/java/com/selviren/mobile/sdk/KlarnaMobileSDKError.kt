package com.selviren.mobile.sdk

/**
 * An error a component reports to the merchant.
 */
open class KlarnaMobileSDKError(
    open val name: String,
    open val message: String,
    open val isFatal: Boolean,
    open val sessionId: String?,
)
