/*
 * Reports a standalone web view URL load as an analytics payload; the map marks it remote and
 * records the load method by its enum constant name.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import bridge.payload.Payload

internal data class StandaloneWebViewNavigationLoadURLPayload(
    val url: String?,
    val method: LoadURLMethod
) : Payload {

    val source: String = "standaloneWebView"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "type" to "remote",
        "url" to url,
        "method" to method.name
    )

    override val type: String
        get() = source
}
