package app.config

import kotlinx.serialization.Serializable

/**
 * The debugging settings of the configuration file.
 */
@Serializable
internal data class DebugToggles(
    val console: Console? = null,
    val webView: WebViewDebugToggles? = null,
)
