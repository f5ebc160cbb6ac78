package com.selviren.mobile.sdk.api

import android.app.Application
import android.content.Context

/**
 * Holds what all components of the SDK share: the application, kept from the first component that
 * is created.
 */
object KlarnaMobileSDKCommon {

    @JvmStatic
    var application: Application? = null
        private set

    internal fun setApplication(context: Context?) {
        if (application == null) {
            application = context?.applicationContext as? Application
        }
    }
}
