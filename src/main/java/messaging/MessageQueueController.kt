package messaging

import bridge.message.BridgeMessage
import bridge.message.MessageBridge
import com.selviren.mobile.sdk.api.KlarnaProduct
import messagequeue.QueueStatus
import view.role.WebViewWrapper

/**
 * Routes [BridgeMessage]s between pages and native code. A message goes to the receiver
 * registered under its receiver name, else to the receivers holding the product that name stands
 * for; "*" or no receiver goes to every receiver but the sender. A message nobody takes waits
 * until its receiver is added.
 */
internal class MessageQueueController {

    private val receivers = LinkedHashMap<String, MutableSet<MessageSender>>()

    private val pending = mutableListOf<BridgeMessage>()

    /**
     * The message bridge of the page that last added a receiver.
     */
    var bridge: MessageBridge? = null
        private set

    val status: QueueStatus get() = QueueStatus(receivers.keys.lastOrNull(), receivers.isNotEmpty())

    fun addReceiver(sender: MessageSender, targetName: String) {
        receivers.getOrPut(targetName) { linkedSetOf() }.add(sender)
        if (sender is WebViewWrapper) bridge = MessageBridge(sender.getPageId())
        val waiting = pending.filter { matches(sender, targetName, it.receiver) }
        pending.removeAll(waiting)
        waiting.forEach { sender.handleMessage(it) }
    }

    fun removeReceiver(sender: MessageSender, targetName: String) {
        receivers[targetName]?.let {
            it.remove(sender)
            if (it.isEmpty()) receivers.remove(targetName)
        }
    }

    /**
     * Removes [sender] under every name it was added with.
     */
    fun removeReceiver(sender: MessageSender) {
        receivers.keys.toList().forEach { removeReceiver(sender, it) }
    }

    fun hasComponent(name: String): Boolean = receivers.containsKey(name)

    /**
     * Hands [message] from [from] to its receivers.
     *
     * @return true if a receiver took it, false if it waits
     */
    fun send(message: BridgeMessage, from: MessageSender): Boolean {
        val receiver = message.receiver
        val targets = if (receiver.isNullOrEmpty() || receiver == BROADCAST) {
            receivers.values.flatten().filter { it !== from }.toSet()
        } else if (receivers.containsKey(receiver)) {
            receivers.getValue(receiver).toSet()
        } else {
            receivers.entries.filter { (name, senders) -> senders.any { matches(it, name, receiver) } }
                .flatMap { it.value }.toSet()
        }
        var handled = false
        targets.forEach { if (it.handleMessage(message)) handled = true }
        if (!handled) pending.add(message)
        return handled
    }

    private fun matches(sender: MessageSender, name: String, receiver: String?): Boolean {
        if (receiver.isNullOrEmpty() || receiver == BROADCAST || receiver == name) return true
        val product = KlarnaProduct.fromReceiverName(receiver) ?: return false
        return product.value in sender.products
    }

    companion object {
        const val BROADCAST = "*"
    }
}
