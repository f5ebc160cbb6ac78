/*
 * Serializable bridge envelope whose fields all default to null, so decoding accepts input that
 * lacks any of them.
 */
package view.role

import kotlinx.serialization.Serializable
import bridge.message.BridgeMessage

@Serializable
internal data class WebViewBridgeMessage(
    val action: String? = null,
    val message: BridgeMessage? = null,
    val receiverName: String? = null,
    val targetProducts: String? = null,
    val bridgeData: BridgeData? = null,
)
