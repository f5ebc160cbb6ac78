package com.selviren.mobile.sdk.api.callback

import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaProductEvent

/**
 * Receives the events and errors of one component.
 */
interface KlarnaEventCallback {
    fun onEvent(event: KlarnaProductEvent)

    fun onError(error: KlarnaMobileSDKError)
}
