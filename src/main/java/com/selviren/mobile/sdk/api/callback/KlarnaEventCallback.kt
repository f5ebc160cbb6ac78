package com.selviren.mobile.sdk.api.callback

import android.view.View
import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * A merchant's callback object a component reports to.
 */
interface KlarnaEventCallback {
    fun onErrorOccurred(view: View, error: KlarnaMobileSDKError)

    fun onEvent(view: View, eventName: String, params: Map<String, Any?>)
}
