package endpoint

import kotlinx.serialization.Serializable

/**
 * A URL entry of the configuration file.
 */
@Serializable
data class Endpoint(val url: String)
