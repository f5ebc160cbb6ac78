package messagequeue

/**
 * State of the message queue as analytics report it.
 */
data class QueueStatus(val queueName: String?, val isReady: Boolean?)
