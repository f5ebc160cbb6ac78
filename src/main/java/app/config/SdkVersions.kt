/*
 * Carries one optional Android SdkVersion, encodable and decodable by kotlinx.serialization.
 */
package app.config

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkVersions(
    val android: SdkVersion?
)
