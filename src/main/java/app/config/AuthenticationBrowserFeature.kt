/*
 * Serializable feature config holding an optional list of whitelisted URL strings, null when
 * whitelistedUrls is absent.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.AuthenticationBrowserFeature")
data class AuthenticationBrowserFeature(

    @SerialName("whitelistedUrls")
    val whitelistedUrls: List<String>? = null,

    ) {
    companion object
}
