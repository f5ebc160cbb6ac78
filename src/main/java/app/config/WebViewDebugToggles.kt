/*
 * Serializable WebView debug settings holding an optional onLoadDebugScriptUrl string, null when
 * its key is absent.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.WebView")
data class WebViewDebugToggles(

    @SerialName("onLoadDebugScriptUrl")
    val onLoadDebugScriptUrl: String? = null,

    ) {
    companion object
}
