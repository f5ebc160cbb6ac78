/*
 * Routes analytics events either to a remote endpoint or only to the console log. sendEvent asks
 * shouldSendRemotely, which checks config override rules first and then the effective log level. A
 * remote event is built on this scope's background coroutine, posted, then logged; any other event
 * is only built and logged. The endpoint comes from EndpointResolver on first use, gets a version
 * path segment appended when needed, and is cached in baseUrl. The log level default lives in the
 * companion, so every instance shares it, while config overrides are read per instance.
 */
package analytics

import analytics.event.AnalyticsEvent
import app.config.collectComponentRules
import app.config.collectStringRules
import app.config.lastTrackingConfig
import app.config.LogLevel
import app.utils.DeviceInfo
import app.utils.JsonHolder
import app.utils.RandomUtil
import app.utils.WeakDelegate
import app.utils.normalize
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import logging.debug
import logging.error
import logging.info
import logging.warning
import network.client.OkHttpClientFactory
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * The container is held through WeakDelegate, and every use of dependencyContainer is null-safe,
 * so each lookup must tolerate a missing container.
 */
internal class AnalyticsManager(container: DependencyContainer?) :
    CoroutineScope, AnalyticsLoggerDelegate {

    companion object {
        /**
         * Because the lazy value sits in the companion, the random id is generated once on first
         * read and reused by every instance.
         */
        private val userAgentLazy = lazy {
            RandomUtil.generateId().toString()
        }
        val userAgent: String
            get() = userAgentLazy.value

        fun create(dependencyContainer: DependencyContainer?): AnalyticsManager =
            AnalyticsManager(dependencyContainer)

        /**
         * This is the shared fallback that getLogLevel uses when config gives no tracking level,
         * and setLogLevel changes it for all instances at once.
         */
        private var logLevel: LogLevel = LogLevel.INFO
        fun setLogLevel(level: LogLevel) {
            logLevel = level
        }
    }

    private val dependencyContainer by WeakDelegate(container)
    /**
     * This field starts null and is filled by getEndpointUrl.
     */
    private var baseUrl: HttpUrl? = null
    private val endpointResolver = EndpointResolver(container)

    /**
     * A SupervisorJob keeps one failed launch from cancelling the scope, so later events can still
     * be sent.
     */
    private val coroutineJob = SupervisorJob()

    override val coroutineContext: CoroutineContext =
        coroutineJob + CoroutineDispatchers.default()

    /**
     * The container's client factory is used when present; otherwise a client is built from the
     * integration and session id, either of which may be null.
     */
    private val httpClient: OkHttpClient = (container?.okHttpClientFactory?.getClient()
        ?: run {
            val integration = container?.componentApi?.integration
            val sessionId = container?.componentApi?.sessionId
            OkHttpClientFactory.createClient(integration, sessionId)
        })

    /**
     * The version segment is added only when the URL ends in the in-app path and does not already
     * contain it. For example, .../v1/in-app gains the segment, while a URL already ending in that
     * segment passes through unchanged.
     */
    fun appendSdkVersion(url: HttpUrl): HttpUrl {
        val newUrlBuilder = url.newBuilder()
        val sdkVersionString = "inappsdk-android-v2.9.1"
        if (!url.pathSegments.contains(sdkVersionString)
            && (url.toString().endsWith("in-app") || url.toString().endsWith("in-app/"))
        ) {
            newUrlBuilder.addPathSegment(sdkVersionString)
        }
        return newUrlBuilder.build()
    }

    private fun logEvent(event: AnalyticsEvent) {
        try {
            val errorMessage = event.payloads.errorPayload?.toUserFriendlyMessage()
            // The error text is appended only to Error-level events that carry an error payload;
            // every other event gets an empty suffix.
            val errorMessageWithContext = when {
                event.level != AnalyticsLevel.Error
                    || errorMessage == null -> ""
                else -> ": $errorMessage"
            }
            val formattedMessage =
                "Acme MSDK Event: ${event.name}$errorMessageWithContext (sessionId: ${event.payloads.metadata.sessionId})"

            // Levels other than Debug, Info and Error are not printed.
            when (event.level) {
                AnalyticsLevel.Debug -> debug(formattedMessage)
                AnalyticsLevel.Info -> info(formattedMessage)
                AnalyticsLevel.Error -> error(formattedMessage)
                else -> Unit
            }
        } catch (e: Throwable) {
            val errorMessage = "Failed to log event to console: ${event.name}"
            error("$errorMessage - ${e.message}", e)
        }
    }

    /**
     * Returns true only when the event was queued for remote posting. False means either
     * console-only handling or a failure while deciding. Building happens inside the coroutine, so
     * the caller is not blocked and build failures are only logged.
     */
    fun sendEvent(eventBuilder: AnalyticsEvent.AnalyticsEventBuilder): Boolean {
        return try {
            when (shouldSendRemotely(eventBuilder)) {
                true -> {
                    launch {
                        val event = try {
                            eventBuilder.build(dependencyContainer)
                        } catch (e: Throwable) {
                            error("Failed to build event: ${eventBuilder.getName()} - ${e.message}", e)
                            null
                        }
                        if (event != null) {
                            postEvent(event)
                        }
                    }
                    true
                }

                // Events that are not sent remotely are still built and logged asynchronously.
                false -> {
                    processEventAsync(eventBuilder)
                    false
                }
            }
        } catch (e: Throwable) {
            error("Failed to log event: ${eventBuilder.getName()} - ${e.message}", e)
            false
        }
    }

    fun processEventAsync(eventBuilder: AnalyticsEvent.AnalyticsEventBuilder) {
        launch {
            try {
                val event: AnalyticsEvent = eventBuilder.build(dependencyContainer)
                logEvent(event)
            } catch (e: Throwable) {
                val errorMessage =
                    "Failed to log event to console: ${eventBuilder.getName()}"
                error("$errorMessage - ${e.message}", e)
            }
        }
    }

    // The event is always logged to the console, whether or not posting succeeded
    private fun postEvent(event: AnalyticsEvent) {
        try {
            sendRequest(event)
        } catch (e: IOException) {
            error("Failed to post event: ${event.name} - ${e.message}", e)
        } catch (e: Throwable) {
            error("Failed to post event: ${event.name} - ${e.message}", e)
        } finally {
            logEvent(event)
        }
    }

    /**
     * This is a blocking call made from the scope's coroutine. The target is the cached endpoint
     * plus the event name as a path segment, with iid, sid and timestamp query parameters, e.g.
     * <endpoint>/Name?iid=…&sid=…&timestamp=…. A non-success status is only logged as a warning,
     * and exceptions are caught here.
     */
    fun sendRequest(event: AnalyticsEvent) {
        getEndpointUrl()?.let { url ->
            try {
                val builder = url.newBuilder()
                    .apply {
                        addPathSegment(event.name)
                        addQueryParameter("iid", "${RandomUtil.instanceId()}")

                        // Falls back to the container's session id when the event has none. If
                        // both are null, OkHttp adds sid with no value.
                        val sessionId = event.payloads.metadata.sessionId
                            ?: dependencyContainer?.componentApi?.sessionId
                        addQueryParameter("sid", sessionId)

                        addQueryParameter("timestamp", DeviceInfo.timestamp)
                    }

                val mapOfPayloads = event.toMap()
                // Because the payload map goes through toJson, every leaf value, numbers and
                // booleans included, is sent as a JSON string.
                val jsonPayloads = JsonHolder.json.encodeToString(JsonElement.serializer(), toJson(mapOfPayloads))
                val postBody =
                    RequestBody.create("application/json".toMediaType(), jsonPayloads)

                val request = Request.Builder()
                    .post(postBody)
                    .url(builder.build())
                    .build()

                // execute runs synchronously, and use closes the response whether or not the
                // status is a success.
                FirebasePerfOkHttpClient.execute(httpClient.newCall(request)).use { response ->
                    if (response.isSuccessful) {
                        debug("Submitted $logLevel: ${event.name}")
                    } else {
                        warning("${event.name} + failed: ${response.code}, ${response.message}")
                    }
                }
            } catch (e: Throwable) {
                val errorMessage =
                    "Failed to post event with exception: ${event.name}"
                error("$errorMessage - ${e.message}", e)
            }
        } ?: error("Failed to post event. Analytics url was not correctly set.")
    }

    override fun log(logEvent: AnalyticsEvent.AnalyticsEventBuilder) {
        sendEvent(logEvent)
    }

    /**
     * The event's payload map as JSON: nested maps become objects, other values text.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        // Example: mapOf("a" to 1, "b" to mapOf("c" to null)) becomes {"a":"1","b":{"c":null}}.
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        else -> JsonPrimitive(value.toString())
    }

    /**
     * Order matters here. A name in the component rules stays local even if it also appears in the
     * string rules. A name found only in the string rules is sent regardless of level. Otherwise
     * the level filter below decides. Both sides are compared after normalize.
     */
    fun shouldSendRemotely(eventBuilder: AnalyticsEvent.AnalyticsEventBuilder): Boolean {
        val configOverrides = dependencyContainer
            ?.configManager
            ?.buildOverrideList()

        if (configOverrides != null) {
            val analyticsName = eventBuilder.getName().normalize()
            
            // Check exclusions first (highest priority)
            val developmentExclusions = configOverrides.collectComponentRules().filterNotNull().map { it.normalize() }
            if (analyticsName in developmentExclusions) {
                return false
            }
            
            // Check development mode events
            val developmentEvents = configOverrides.collectStringRules().filterNotNull().map { it.normalize() }
            if (analyticsName in developmentEvents) {
                return true
            }
        }
        
        // Example: at INFO, Debug events stay local while Info and Error events are sent. ERROR
        // sends only Error, ALL sends every level, and OFF sends none unless forced by the string
        // rules above.
        return when (getLogLevel()) {
            LogLevel.ERROR -> eventBuilder.getLevel() == AnalyticsLevel.Error
            LogLevel.INFO -> eventBuilder.getLevel() == AnalyticsLevel.Info ||
                eventBuilder.getLevel() == AnalyticsLevel.Error
            LogLevel.ALL -> true
            LogLevel.OFF -> false
        }
    }

    /**
     * A tracking level from the config overrides takes precedence over the companion default.
     */
    fun getLogLevel(): LogLevel {
        // Try getting overridden log level from config
        val configOverrides = dependencyContainer
            ?.configManager
            ?.buildOverrideList()

        if (configOverrides != null) {
            configOverrides.lastTrackingConfig()?.let { return it }
        }
        
        // Fall back to default
        return logLevel
    }

    /**
     * The resolved URL is cached once it is non-null; while resolution yields null, each call
     * tries again.
     */
    fun getEndpointUrl(): HttpUrl? {
        if (baseUrl == null) {
            baseUrl = resolveEndpointUrl()
        }
        return baseUrl
    }

    /**
     * This method never throws. An unparsable base URL, including the empty string that getBaseUrl
     * returns on failure, or any exception falls back to the hardcoded production URL without
     * appendSdkVersion; a parsable URL goes through appendSdkVersion.
     */
    fun resolveEndpointUrl(): HttpUrl? {
        try {
            val url = endpointResolver.getBaseUrl().toHttpUrlOrNull()
            if (url == null) {
                val errorMessage = "Unparsable base url, make sure you are working with right url"
                error(errorMessage)
                return endpointResolver.productionMsdkEndpointsHttpUrl
            }
            return appendSdkVersion(url)
        } catch (e: Throwable) {
            val errorMessage =
                "Failed to resolve endpoints for analytics, setting production endpoints as default."
            error(errorMessage)
            return endpointResolver.productionMsdkEndpointsHttpUrl
        }
    }
}
