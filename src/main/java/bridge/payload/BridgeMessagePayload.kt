/*
 * Sums up a web view bridge message as its action, receiver name and bridge version, with type
 * "bridgeMessage".
 */
package bridge.payload

import view.role.WebViewBridgeMessage

internal data class BridgeMessagePayload(
    val action: String?,
    val receiverName: String?,
    val bridgeVersion: String?,
) : Payload {

    override val type: String = "bridgeMessage"

    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "action" to action,
            "receiverName" to receiverName,
            "bridgeVersion" to bridgeVersion,
        )

    companion object Factory {
        // A null message, or one without bridgeData, gives null fields instead of failing.
        fun create(message: WebViewBridgeMessage?) =
            BridgeMessagePayload(
                message?.action,
                message?.receiverName,
                message?.bridgeData?.bridgeVersion,
            )
    }
}
