package events

/**
 * This class represents related metadata for an event.
 *
 * @param sessionId An [String] representing the session id
 * @param timestamp A [Long] representing the time when the event occurred
 * @param additionalCustomKeys An optional [Map] representing the additional key-values information provided
 */
data class EventMetadata @JvmOverloads constructor(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any?> = emptyMap()
)
