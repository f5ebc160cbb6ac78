/*
 * Holds console settings as raw strings, each null when the key is missing from the input.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.Console")
internal data class Console(
    val level: String? = null,
    val privacy: String? = null,
    val logEndpointUrl: String? = null
)
