package bridge.payload

import messaging.MessageQueueController
import view.role.WebViewWrapper

/**
 * The component an event came from: the receiver name and products of its wrapper or queue.
 */
internal data class ComponentPayload(val name: String?, val products: Set<String>?) : Payload {

    override val type: String = "component"

    override fun toMap(): Map<String, Any?> = mutableMapOf(
        "name" to name,
        "products" to products?.joinToString(separator = ","),
    )

    companion object Factory {
        fun fromWrapper(wrapper: WebViewWrapper?) = ComponentPayload(wrapper?.receiverName, wrapper?.products)

        fun fromMessageQueue(messageQueue: MessageQueueController?) =
            ComponentPayload(messageQueue?.status?.queueName, null)
    }
}
