/*
 * Defines an error type that compares and hashes by value over name, message, isFatal and
 * sessionId.
 */
package com.selviren.mobile.sdk.api.zennotor

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * Express Button error object
 */
class KlarnaZennoTorError(
    override val name: String,
    override val message: String,
    override val isFatal: Boolean,
    override val sessionId: String?
) : KlarnaMobileSDKError(
    name, message, isFatal, sessionId
) {

    companion object {}

    override fun toString(): String {
        return "KlarnaZennoTorError(name=$name, message=$message, isFatal=$isFatal, sessionId=$sessionId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because the class is not open, this is-check admits only this exact type, so it never
        // equals another KlarnaMobileSDKError subclass.
        if (other !is KlarnaZennoTorError) return false

        if (name != other.name) return false
        if (message != other.message) return false
        if (isFatal != other.isFatal) return false
        if (sessionId != other.sessionId) return false

        return true
    }

    /**
     * Uses the same four fields as equals, with the usual multiplier 31; a null sessionId
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + isFatal.hashCode()
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        return result
    }
}
