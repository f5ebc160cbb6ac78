package com.selviren.mobile.sdk.api

import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * The merchant's handler of the events and errors of a component.
 */
interface KlarnaEventHandler {
    fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent)

    fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError)
}
