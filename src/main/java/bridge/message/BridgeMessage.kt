package bridge.message

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import messaging.MessageSender

/**
 * A message between a page and native code: the [action] asked for, who sent it, whom it is
 * for and its parameters. Pages send and receive it as JSON.
 */
@Serializable
data class BridgeMessage(
    val action: String,
    val sender: String,
    val receiver: String? = null,
    val messageId: String? = null,
    val params: Map<String, String?> = emptyMap(),
) {
    /**
     * The wrapper or controller that handed this message to the queue; not sent.
     */
    @Transient
    var webViewWrapper: MessageSender? = null
        private set

    fun setSender(sender: MessageSender) {
        webViewWrapper = sender
    }

    val type: String get() = action

    val component: String get() = sender

    companion object {
        fun generateId(): String = java.util.UUID.randomUUID().toString()
    }
}

/**
 * The message bridge script running in a page, as the page reported it.
 */
data class MessageBridge(val version: String?)
