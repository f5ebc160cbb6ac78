package bridge.payload

import analytics.AnalyticsLevel
import analytics.AnalyticsManager
import app.utils.DeviceInfo

/**
 * The metadata fetched by the SDK from [DeviceInfo] and the event details to attach.
 */
internal data class MetadataPayload(
    val timestamp: String?,
    val eventName: String?,
    var sessionId: String?,
    val appSessionId: String?,
    val componentId: String?,
    val level: AnalyticsLevel
) : Payload {

    override val type: String = "meta"

    /**
     * The screen the event happened on, if the event names one.
     */
    var screenName: String? = null

    /**
     * level is never null, so its string form is always present. Every other entry may be null.
     */
    override fun toMap() = mutableMapOf(
        "timestamp" to timestamp,
        "eventName" to eventName,
        "sessionId" to sessionId,
        "appSessionId" to appSessionId,
        "componentId" to componentId,
        "level" to level.toString(),
        "screenName" to screenName
    )

    /**
     * timestamp and appSessionId are read from DeviceInfo and AnalyticsManager at creation, not
     * supplied by the caller.
     */
    companion object {

        /**
         * Returns an instance with default values including a `timestamp`.
         */
        fun create(
            eventName: String,
            level: AnalyticsLevel,
            sessionId: String?,
            componentId: String?
        ) = MetadataPayload(
            timestamp = DeviceInfo.timestamp,
            eventName = eventName,
            sessionId = sessionId,
            appSessionId = AnalyticsManager.userAgent,
            componentId = componentId,
            level = level
        )

    }
}
