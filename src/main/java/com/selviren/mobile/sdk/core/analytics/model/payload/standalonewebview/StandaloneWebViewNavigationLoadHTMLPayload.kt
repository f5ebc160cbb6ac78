package com.selviren.mobile.sdk.core.analytics.model.payload.standalonewebview

import com.selviren.mobile.sdk.core.analytics.model.payload.AnalyticsPayload

internal data class StandaloneWebViewNavigationLoadHTMLPayload(
    val data: String?
) : AnalyticsPayload {
    /**
     * This shares its payload name with the other standalone web view payloads. A null data stays
     * null.
     */
    val source: String = "standaloneWebView"

    // Only the first 200 characters of the HTML are reported.
    override fun toMap(): MutableMap<String, String?> = mutableMapOf(
        "data" to data?.take(200)
    )

    override val payloadName: String
        get() = source
}
