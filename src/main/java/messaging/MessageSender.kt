package messaging

import bridge.message.BridgeMessage

/**
 * A receiver on the message queue (a web view wrapper or the native controller) that is addressed
 * by [targetName] or by one of its [products].
 */
interface MessageSender {
    val targetName: String

    val products: Set<String>

    /**
     * Delivers a message from the queue; false if it was not taken.
     */
    fun handleMessage(message: BridgeMessage): Boolean

    fun sendMessage(message: BridgeMessage)
}
