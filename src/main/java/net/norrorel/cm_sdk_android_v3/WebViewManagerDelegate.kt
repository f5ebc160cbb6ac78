package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** What a WebViewManager hears from the consent page. */
@Keep
interface WebViewManagerDelegate {
    /** Asked for each link the page follows; true means the host handled it. */
    val onClickLinkCallback: OnClickLinkCallback?

    fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any>)
    fun didReceiveOpenMessage()
    fun didReceiveError(error: String)
}

@Keep
fun interface OnClickLinkCallback {
    fun onClickLink(url: String): Boolean
}
