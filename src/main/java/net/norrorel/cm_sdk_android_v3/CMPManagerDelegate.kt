package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** What the host app hears from a CMPManager. */
@Keep
interface CMPManagerDelegate {
    fun didShowConsentLayer()
    fun didCloseConsentLayer()
    fun didReceiveError(error: String)
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)
}
