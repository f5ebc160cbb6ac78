package com.selviren.mobile.sdk.activity

import android.app.Activity

/**
 * Opens a redirect URL outside the app. Only [DestinationType] is used by the SDK core so far;
 * the launching itself belongs to the sign-in part.
 */
internal class KlarnaRedirectLauncherActivity : Activity() {

    /**
     * Where a redirect URL is opened.
     */
    enum class DestinationType {
        BROWSER,
        CUSTOM_TAB,
        CUSTOM_TAB_PRIVATE,
    }
}
