package analytics

import analytics.event.AnalyticsEvent

/**
 * Receives the analytics events that a part of the SDK logs.
 */
internal interface AnalyticsLoggerDelegate {
    fun log(logEvent: AnalyticsEvent.AnalyticsEventBuilder)

    fun logEvent(logEvent: AnalyticsEvent.AnalyticsEventBuilder) = log(logEvent)
}
