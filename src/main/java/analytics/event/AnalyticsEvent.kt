/*
 * Builds analytics events in two phases: builder calls only queue suspend mutations, and build
 * creates an empty event on the default dispatcher and replays the queue in the order the calls
 * were made. The mutations fill typed fields of AnalyticsEventPayloads, append extra payloads or
 * add extra string parameters. Web view details are collected on the io dispatcher inside a
 * coroutineScope, so build waits for them. toMap then flattens the finished event into a single
 * map.
 */
package analytics.event

import analytics.AnalyticsLevel
import analytics.EventType
import android.webkit.WebView
import bridge.message.BridgeMessage
import bridge.message.MessageBridge
import bridge.payload.BridgeMessagePayload
import bridge.payload.WebViewMessagePayload
import view.role.WebViewBridgeMessage
import bridge.payload.ComponentPayload
import bridge.payload.ErrorPayload
import bridge.payload.MessageBridgePayload
import bridge.payload.MessageQueueControllerPayload
import bridge.payload.Payload
import bridge.payload.WebViewPayload
import bridge.payload.WebViewWrapperPayload
import browser.messages.CoroutineDispatchers
import browser.messages.DependencyContainer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import messaging.MessageQueueController
import view.role.WebViewWrapper
import view.role.toSDKWebViewType

@Serializable
@SerialName("com.selviren.mobile.sdk.core.analytics.model.AnalyticsEvent")
internal data class AnalyticsEvent(
    val name: String,
    val level: AnalyticsLevel,
    val payloads: AnalyticsEventPayloads,
    val extraPayloads: MutableList<@Serializable(with = AnalyticsPayloadSerializer::class) Payload>,
    val extraParams: MutableMap<String, String?>,
) {
    /**
     * The typed payload entries go in first and each extra payload goes under its own type key, so
     * an extra payload whose type matches an existing key replaces that entry.
     */
    fun toMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            putAll(payloads.toMap())
            extraPayloads.forEach { put(it.type, it.toMap()) }
            // The key is left out when there are no extra parameters, and a copy of the map is
            // stored rather than the live one.
            if (extraParams.isNotEmpty()) put("extraParams", extraParams.toMutableMap())
        }
    }

    companion object {

        fun info(name: String): AnalyticsEventBuilder = AnalyticsEventBuilder(name, AnalyticsLevel.Info)
        fun debug(name: String): AnalyticsEventBuilder = AnalyticsEventBuilder(name, AnalyticsLevel.Debug)
        fun error(name: String): AnalyticsEventBuilder = AnalyticsEventBuilder(name, AnalyticsLevel.Error)

        fun internalError(message: String?, stackTrace: String?): AnalyticsEventBuilder =
            AnalyticsEventBuilder(EventType.INTERNAL_ERROR.eventName, AnalyticsLevel.Error)
                .addError(message, stackTrace)

        /**
         * An error event named [name] carrying [message].
         */
        fun withMessage(name: String, message: String): AnalyticsEventBuilder =
            AnalyticsEventBuilder(name, AnalyticsLevel.Error).addError(message, null)
    }

    /**
     * No builder method changes an event directly. Each one appends a lambda that runs with the
     * event as its receiver, so inside those lambdas an unqualified payloads refers to the event's
     * payloads, not to this list.
     */
    internal class AnalyticsEventBuilder(private val name: String, private val level: AnalyticsLevel) {

        private val payloads = mutableListOf<suspend AnalyticsEvent.() -> Unit>()

        fun getLevel() = level

        fun getName() = name

        fun addPayload(payload: Payload): AnalyticsEventBuilder {
            // Only one payload of each class is kept on the event.
            payloads.add {
                // The first payload of a class wins, and later ones of the same class are dropped
                // without notice.
                if (extraPayloads.none { it::class == payload::class }) extraPayloads.add(payload)
            }
            return this
        }

        fun addPayloads(payloads: List<Payload>): AnalyticsEventBuilder {
            payloads.forEach { addPayload(it) }
            return this
        }

        fun addExtraPair(extra: Pair<String, String?>): AnalyticsEventBuilder {
            // A pair with a null value adds nothing, and a non-null value overwrites any earlier
            // value for that key.
            payloads.add { extra.second?.let { extraParams[extra.first] = it } }
            return this
        }

        fun addExtraMap(extras: Map<String, String>): AnalyticsEventBuilder {
            // Keys that are already present are overwritten, so the last call wins.
            payloads.add { extraParams.putAll(extras) }
            return this
        }

        /**
         * The queued list is never cleared, so each call replays every mutation into a fresh
         * event, and those events share the same payload objects.
         */
        suspend fun build(dependencyContainer: DependencyContainer?): AnalyticsEvent {
            return withContext(CoroutineDispatchers.default()) {
                val analyticsEvent = AnalyticsEvent(
                    name, level,
                    AnalyticsEventPayloads(dependencyContainer, name, level),
                    mutableListOf(), mutableMapOf()
                )
                // Each suspend mutation finishes before the next one starts. For example,
                // addSessionInfo followed by addDeviceInfo leaves the component from the wrapper.
                payloads.forEach { it.invoke(analyticsEvent) }

                analyticsEvent
            }
        }

        fun addWebView(view: WebView?): AnalyticsEventBuilder {
            payloads.add {
                // The web view payload is collected on the io dispatcher; the scope waits for it.
                coroutineScope {
                    launch(CoroutineDispatchers.io()) {
                        // No web view role is given here, unlike the wrapper path in
                        // addDeviceInfo.
                        payloads.webView = WebViewPayload.create(view, null)
                    }
                }
            }
            return this
        }

        fun setScreenName(screenName: String?): AnalyticsEventBuilder {
            payloads.add { this.payloads.metadata.screenName = screenName }
            return this
        }

        fun addSessionInfo(messageQueue: MessageQueueController?): AnalyticsEventBuilder {
            payloads.add {
                this.payloads.component = ComponentPayload.fromMessageQueue(messageQueue)
                this.payloads.messageQueueControllerPayload =
                    MessageQueueControllerPayload.create(messageQueue?.status)
            }
            // The bridge step is queued right after the session step, but only when the queue has
            // a bridge.
            messageQueue?.bridge?.let { addBridgeMessage(it) }
            return this
        }

        fun addDeviceInfo(wrapper: WebViewWrapper?): AnalyticsEventBuilder {
            payloads.add {
                payloads.component = ComponentPayload.fromWrapper(wrapper)
                payloads.webViewWrapper = WebViewWrapperPayload.create(wrapper)
            }
            // The wrapper step is always queued, but the web view step is added only when the
            // wrapper and its web view are both non-null.
            if (wrapper != null) {
                wrapper.getWebView()?.let { view ->
                    this@AnalyticsEventBuilder.payloads.add {
                        coroutineScope {
                            launch(CoroutineDispatchers.io()) {
                                payloads.webView =
                                    WebViewPayload.create(view, wrapper.getRole().toSDKWebViewType())
                            }
                        }
                    }
                }
            }
            return this
        }

        fun addLocationInfo(bridgeMessage: BridgeMessage?): AnalyticsEventBuilder {
            payloads.add { payloads.webViewMessage = WebViewMessagePayload.create(bridgeMessage) }
            return this
        }

        fun addWebViewBridgeMessage(message: WebViewBridgeMessage?): AnalyticsEventBuilder {
            payloads.add { payloads.bridgeMessage = BridgeMessagePayload.create(message) }
            return this
        }

        fun addError(message: String?, stackTrace: String?): AnalyticsEventBuilder {
            payloads.add {
                // Level is checked at replay time, so builders at Info or Debug level ignore
                // errors. Example: message "boom" with a null stack trace gives "boom", and two
                // nulls join to an empty string, which becomes null.
                if (level == AnalyticsLevel.Error) {
                    payloads.errorPayload = ErrorPayload.create(name, listOfNotNull(message, stackTrace).joinToString("\n").ifEmpty { null })
                }
            }
            return this
        }

        fun addBridgeMessage(bridge: MessageBridge?): AnalyticsEventBuilder {
            // The version is null when no bridge is given.
            payloads.add { payloads.messageBridge = MessageBridgePayload(bridge?.version) }
            return this
        }
    }
}
