package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import bridge.payload.Payload

internal data class StandaloneWebViewNavigationLoadHTMLPayload(
    val data: String?
) : Payload {
    /**
     * This shares its payload name with the other standalone web view payloads. A null data stays
     * null.
     */
    val source: String = "standaloneWebView"

    // Only the first 200 characters of the HTML are reported.
    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "data" to data?.take(200)
    )

    override val type: String
        get() = source
}
