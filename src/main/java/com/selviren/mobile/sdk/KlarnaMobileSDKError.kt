package com.selviren.mobile.sdk

/**
 * An error the SDK reports to the merchant: its name, a readable message, whether the component
 * can no longer be used, and the session it happened in.
 */
open class KlarnaMobileSDKError(
    open val name: String,
    open val message: String,
    open val isFatal: Boolean,
    open val sessionId: String?
)
