package com.selviren.mobile.sdk.api

import android.app.Application

/**
 * Process-wide settings of the SDK: the application it runs in.
 */
object KlarnaMobileSDKCommon {
    @JvmStatic
    var application: Application? = null
}
