package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep

/** Where the consent page is served from (domain, optionally with a port) and for which CMP id. */
@Keep
data class UrlConfig(
    val id: String,
    val domain: String,
    val language: String,
    val appName: String,
)
