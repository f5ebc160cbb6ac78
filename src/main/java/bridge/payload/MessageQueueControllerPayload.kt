/*
 * Captures a queue's name and readiness as payload type "messageQueueController", turning the
 * readiness flag into a string in toMap.
 */
package bridge.payload

import messagequeue.QueueStatus

/**
 * The message queue controller's details gathered by the SDK from [QueueStatus].
 */
data class MessageQueueControllerPayload(
    val queueReceiverName: String?,
    val queueIsReady: Boolean?,
    val missingQueueName: String?
) : Payload {

    override val type: String = "messageQueueController"

    override fun toMap() = mutableMapOf(
        "queueReceiverName" to queueReceiverName,
        "queueIsReady" to queueIsReady?.toString(),
        "missingQueueName" to missingQueueName,
    )

    companion object {
        // missingQueueName is always null here, and a null status leaves every field null.
        fun create(status: QueueStatus?) = MessageQueueControllerPayload(
            status?.queueName,
            status?.isReady,
            null,
        )

    }
}
