package com.selviren.mobile.sdk.api.payments

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * An error of a [KlarnaPaymentView]: the action it happened in and, for a form the customer did
 * not fill in well, the fields that are not valid.
 */
class KlarnaPaymentsSDKError(
    override val name: String,
    override val message: String,
    val invalidFields: List<String>?,
    override val isFatal: Boolean,
    val action: String?,
    override val sessionId: String?
) : KlarnaMobileSDKError(name, message, isFatal, sessionId) {

    override fun toString(): String {
        return "KlarnaPaymentsSDKError(name=$name, message=$message, invalidFields=$invalidFields, " +
            "isFatal=$isFatal, action=$action, sessionId=$sessionId)"
    }
}
