/*
 * Reports a standalone web view client callback as an analytics payload typed by its constant
 * source; extraParams defaults to null but still appears in the map.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import bridge.payload.Payload

internal data class StandaloneWebViewClientCalledPayload(
    val method: String,
    val url: String?,
    val error: String?,
    val extraParams: String? = null
) : Payload {

    val source: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "method" to method,
        "url" to url,
        "error" to error,
        "extraParams" to extraParams
    )

    override val type: String
        get() = source
}
