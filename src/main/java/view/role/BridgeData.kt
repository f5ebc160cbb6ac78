/*
 * Serializable holder for the bridge version, which defaults to null when absent.
 */
package view.role

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeData(
    val bridgeVersion: String? = null
)
