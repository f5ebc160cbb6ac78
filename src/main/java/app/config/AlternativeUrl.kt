/*
 * Serializable record of alternative URLs for an endpoint, plus the environments and regions each
 * one applies to.
 */
package app.config

import endpoint.Endpoint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.AlternativeUrl")
data class AlternativeUrl(val isFallback: Boolean = false, val alternatives: List<String>, val environments: List<String>, val regions: List<String>, val endpoint: Endpoint)
