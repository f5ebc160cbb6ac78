/*
 * Reads bridge call parameters out of a string-keyed map whose values arrive as text, and turns
 * them into typed values. The plain getters cast the raw value and return null when the key is
 * absent. The boolean and float readers parse the text. The parse functions decode JSON-valued
 * entries with fallbacks, so bad input yields a default instead of an exception. Experiment
 * parsing also reports its failures through the optional analytics delegate.
 */
package bridge.params

import analytics.AnalyticsLoggerDelegate
import analyticsevents.LogEventMapper
import app.bridge.handlers.CheckoutStateHandler
import app.utils.JsonHolder
import experiment.Experiment
import logging.debug
import org.json.JSONArray
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Each getter casts with as String?, so a missing key gives null, but a present value that is not
 * a String throws ClassCastException.
 */
internal fun Map<String, Any?>.getKey(): String? = this["key"] as String?

internal fun Map<String, Any?>.getMessage(): String? = this["message"] as String?

internal fun Map<String, Any?>.getEventBody(): String? = this["eventBody"] as String?

internal fun Map<String, Any?>.getLevel(): String? = this["level"] as String?

internal fun Map<String, Any?>.getValue(): String? = this["value"] as String?

internal fun Map<String, Any?>.getUrl(): String? = this["url"] as String?

internal fun Map<String, Any?>.getHideOnUrls(): String? = this["hideOnUrls"] as String?

internal fun Map<String, Any?>.getShouldLogToConsoleApp(): Boolean? = (this["shouldLogToConsoleApp"] as String?)?.toBoolean()

internal fun Map<String, Any?>.getPlacement(): String? = this["placement"] as String?

internal fun Map<String, Any?>.isShowForm(): Boolean = (this["showForm"] as String?)?.toBoolean() == true

/**
 * toBoolean is true only for the text true in any letter case, so a missing key or other text such
 * as yes gives false here.
 */
internal fun Map<String, Any?>.isEphemeralSession(): Boolean = (this["ephemeralSession"] as String?)?.toBoolean() == true

/**
 * toFloatOrNull turns unparseable text into null; for example "250.5" gives 250.5f and "auto"
 * gives null.
 */
internal fun Map<String, Any?>.getHeight(): Float? = (this["height"] as String?)?.toFloatOrNull()

internal fun Map<String, Any?>.getInitialHeight(): Float? = (this["initialHeight"] as String?)?.toFloatOrNull()

internal fun Map<String, Any?>.getBackground(): String? = this["background"] as String?

internal fun Map<String, Any?>.getCanDismiss(): Boolean? = (this["canDismiss"] as String?)?.toBoolean()

internal fun Map<String, Any?>.getCanScroll(): Boolean? = (this["canScroll"] as String?)?.toBoolean()

/**
 * Maps the type text to the LoggingType entry whose value matches it. An absent type gives null.
 * An unknown type makes first throw NoSuchElementException, which is caught and mapped to DEBUG.
 */
internal fun Map<String, Any?>.parseLoggingType(): CheckoutStateHandler.LoggingType? {
    val typeKey = this["type"] as String?
    if (typeKey != null) {
        try {
            return CheckoutStateHandler.LoggingType.entries.first { it.value == typeKey }
        } catch (e: Throwable) {
            debug("Invalid logging type: $typeKey. Setting it to Debug.")
            return CheckoutStateHandler.LoggingType.DEBUG
        }
    }
    return null
}

/**
 * Decodes the experiments parameter, a JSON array held as a string, into Experiment objects. Each
 * element is turned back into text with toString and decoded on its own, so a bad element is
 * logged and skipped while the rest are kept: with three elements where the second fails, two are
 * returned. If the array itself cannot be built, the outer catch logs under the same event name
 * and the empty list is returned.
 */
internal fun Map<String, Any?>.parseExperiments(delegate: AnalyticsLoggerDelegate?): ArrayList<Experiment> {
    val result = ArrayList<Experiment>()
    try {
        val experiments = JSONArray(this["experiments"] as String?)
        for (index in 0 until experiments.length()) {
            try {
                val experiment = experiments.get(index).toString()
                result.add(
                    JsonHolder.json.decodeFromString(
                        Experiment.serializer(),
                        experiment
                    )
                )
            } catch (e: Throwable) {
                val eventMessage = "Failed to read experiment: ${experiments.get(index)}, exception: ${e.message}"
                debug(eventMessage)
                delegate?.log(
                    LogEventMapper.eventWithMessage(
                        "failedToReadExperimentsFromParameters",
                        eventMessage
                    )
                )
            }
        }
    } catch (e: Throwable) {
        val eventMessage = "Failed to read experiments from the params, exception: ${e.message}"
        debug(eventMessage)
        delegate?.log(
            LogEventMapper.eventWithMessage(
                "failedToReadExperimentsFromParameters",
                eventMessage
            )
        )
    }
    return result
}

/**
 * A missing hideOnUrls gives an empty list, and so does text that is not a JSON array of strings,
 * which is logged to debug only. For example, ["/cart","/pay"] gives two entries.
 */
internal fun Map<String, Any?>.parseHideOnUrls(): List<String> {
    // The return inside let is a non-local return from the whole function, so the final emptyList
    // runs only when the parameter is absent.
    getHideOnUrls()?.let { hideOnUrlsString ->
        return try {
            JsonHolder.json.decodeFromString(ListSerializer(String.serializer()), hideOnUrlsString)
        } catch (e: Throwable) {
            val eventMessage = "Failed to read 'hideOnUrls' parameter and parse as a list, exception: ${e.message}"
            debug(eventMessage)
            emptyList()
        }
    }
    return emptyList()
}
