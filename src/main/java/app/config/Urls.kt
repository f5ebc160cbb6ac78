/*
 * Serializable named group of alternative URL entries; the name and the list may both be null.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.Urls")
data class Urls(val name: String? = null, val urls: ArrayList<AlternativeUrl>? = null)
