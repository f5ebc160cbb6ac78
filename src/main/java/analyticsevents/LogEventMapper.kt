/*
 * Turns analytics event types into event builders, picking the builder's level from the event's
 * level; free-text messages get a named builder instead.
 */
package analyticsevents

import analytics.AnalyticsLevel
import analytics.EventType
import analytics.event.AnalyticsEvent
import analytics.event.AnalyticsEvent.AnalyticsEventBuilder

internal object LogEventMapper {
    fun eventWithMessage(name: String, message: String): AnalyticsEventBuilder {
        return AnalyticsEvent.withMessage(name, message)
    }

    fun fromEvent(event: EventType): AnalyticsEventBuilder {
        // This `when` covers all three levels, so any new level needs its own branch here.
        return when (event.level) {
            AnalyticsLevel.Debug -> AnalyticsEvent.debug(event.eventName)
            AnalyticsLevel.Info -> AnalyticsEvent.info(event.eventName)
            AnalyticsLevel.Error -> AnalyticsEvent.error(event.eventName)
        }
    }
}
