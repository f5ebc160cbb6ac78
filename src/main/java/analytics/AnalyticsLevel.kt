package analytics

import kotlinx.serialization.Serializable

/**
 * Level of an analytics event; its name is sent as the event's `level`.
 */
@Serializable
enum class AnalyticsLevel {
    Debug,
    Info,
    Error,
}
