/*
 * Takes actionToNative bridge messages whose actionType is merchant and delivers them to the host
 * as either an error or an event. handleMessage validates the action type, builds a
 * MerchantMessage from the non-null params and picks the error or event path from its isError
 * flag. Both paths log a delivery analytics event, then call the component API from the dependency
 * container, then the host's eventCallback, which is reached only when a view can be obtained from
 * the host context. When a view is found but neither the component API nor the callback takes the
 * message, a callback-failure event is logged.
 */
package app.bridge.handlers

import android.view.View
import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.MainController
import app.core.NativeFunctionHandler
import app.payload.DeliverActionToNativeEventPayload
import com.selviren.mobile.sdk.api.KlarnaProduct
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.callback.KlarnaEventCallback
import browser.messages.DependencyContainer
import logging.debug
import logging.error
import bridge.message.BridgeMessage
import natives.models.MerchantMessage

internal class MerchantMessageDelegate(
    callback: KlarnaEventCallback?,
    dependencyContainer: DependencyContainer?,
    errorProvider: ((name: String?, body: String?, isFatal: Boolean, sessionId: String?) -> KlarnaMobileSDKError?)? = null
) : NativeFunctionHandler {

    private val dependencyContainerDelegate = WeakDelegate(dependencyContainer)
    private val dependencyContainer by dependencyContainerDelegate

    private val eventCallbackDelegate = WeakDelegate(callback)
    /**
     * Internal and mutable, so it can be swapped after construction; each notify method copies it
     * into a local once per call.
     */
    internal var eventCallback: KlarnaEventCallback? by eventCallbackDelegate

    private val errorProviderDelegate = WeakDelegate(errorProvider)
    private val errorProvider by errorProviderDelegate

    /**
     * Recomputed on every read; null when the container, its host context or the view is missing.
     */
    private val view: View?
        get() = dependencyContainer?.hostContext?.view

    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // A missing actionType stops handling before any analytics event or callback is triggered.
        val actionType = message.params["actionType"] ?: run {
            error("MerchantMessageDelegate: Missing action param")
            return
        }
        // canHandle only checks the message type, so an actionToNative message with another
        // actionType is accepted there and dropped here.
        if (actionType != "merchant") {
            error("MerchantMessageDelegate: Invalid actionType. Action: ${message.type}")
            return
        }
        // Null param values are dropped and the rest cast to Any before create sees them; a null
        // result ends handling without analytics or callbacks.
        val merchantMessage = MerchantMessage.create(message.params.filterValues { it != null }.mapValues { it.value as Any })
        if (merchantMessage == null) {
            error("Failed to send merchant message. Error: Missing values.")
            return
        }
        // Errors go through createError and handleError; everything else becomes a
        // KlarnaProductEvent.
        if (merchantMessage.isError) {
            notifyErrorOccurred(
                message,
                merchantMessage.name,
                merchantMessage.body,
                merchantMessage.isFatal
            )
            debug("Called onErrorOccurred(" + message +
                        ", " + merchantMessage.name + ", " + merchantMessage.body +
                        ", " + merchantMessage.isFatal + ")"
            )
        } else {
            notifyEventReceived(message, merchantMessage)
        }
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return message.type == "actionToNative"
    }

    /**
     * Null name or body become empty strings, so the resulting SDK error never carries null text.
     */
    internal class MerchantError(
        name: String? = null,
        body: String? = null,
        isFatal: Boolean,
        sessionId: String?
    ) : KlarnaMobileSDKError(
        name = name.orEmpty(),
        message = body.orEmpty(),
        isFatal = isFatal,
        sessionId = sessionId
    )

    /**
     * The provider receives the same name, body and fatal flag plus the session id from the
     * component API; if it is absent or returns null, a MerchantError is built from the same
     * values. Example: provider absent, name null, body "oops" gives a MerchantError with an empty
     * name and message "oops".
     */
    protected open fun createError(name: String?, body: String?, isFatal: Boolean): KlarnaMobileSDKError {
        val sessionId = dependencyContainer?.componentApi?.sessionId
        val createdError = errorProvider?.invoke(name, body, isFatal, sessionId)
        return createdError ?: MerchantError(
            name = name,
            body = body,
            isFatal = isFatal,
            sessionId = sessionId
        )
    }

    private fun notifyErrorOccurred(
        message: BridgeMessage,
        name: String?,
        body: String?,
        isFatal: Boolean
    ) {
        // The delivery event is logged before any receiver is called, so it is recorded even when
        // both receivers are missing.
        dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.DELIVER_ACTION_TO_NATIVE_EVENT)
                    .addPayload(DeliverActionToNativeEventPayload(message))
            )

        val sdkError = createError(name, body, isFatal)
        val eventHandler = dependencyContainer?.componentApi
        // False when the component API is missing or handleError returns false; the value only
        // picks the log line and decides the fallback event below.
        val hasEventHandler = eventHandler?.handleError(sdkError, dependencyContainer?.analyticsLoggerDelegate) ?: false
        if (hasEventHandler) {
            debug("Called KlarnaComponent.onErrorOccurred($sdkError)")
        } else {
            error("Failed to call 'eventHandler.onError()'. Error: eventHandler is null.")
        }
        // A missing view ends the method here, so neither the callback nor the fallback event
        // below runs.
        val currentView = view
        if (currentView == null) {
            error("Failed to send 'onErrorOccurred' message. Error: Couldn't get a reference to the view.")
            return
        }
        // The callback is read once, so a concurrent reassignment of eventCallback does not affect
        // this call.
        val callback = eventCallback
        if (callback != null) {
            callback.onErrorOccurred(currentView, sdkError)
            debug("Called eventCallback.onErrorOccurred($sdkError)")
            return
        }
        error("Failed to call 'eventCallback.onErrorOccurred()'. Error: eventCallback is null.")

        // Reached only when a view exists and eventCallback is null; the failure event is logged
        // only if the component API also did not take the error.
        if (hasEventHandler.not()) {
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.eventWithMessage(
                    EventType.MERCHANT_CALLBACK_CALL_FAILED.eventName,
                    "Failed to call 'onErrorOccurred()'. Error: both eventHandler and eventCallback are null."
                )
            )
        }
    }

    private fun notifyEventReceived(message: BridgeMessage, merchantMessage: MerchantMessage) {
        dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.fromEvent(EventType.DELIVER_ACTION_TO_NATIVE_EVENT)
                    .addPayload(DeliverActionToNativeEventPayload(message))
            )

        val eventHandler = dependencyContainer?.componentApi
        val hasEventHandler = eventHandler?.let {
            // Products come from the web view wrapper's list converted with KlarnaProduct.from,
            // dropping nulls; if the wrapper or its list is null, the component's products are
            // used, otherwise an empty set. Example: a wrapper list of two where one converts to
            // null gives a one-element set, and a list where none convert gives an empty set with
            // no fallback.
            val event = KlarnaProductEvent(
                name = merchantMessage.name,
                products = message.webViewWrapper?.products?.mapNotNull { KlarnaProduct.from(it) }?.toSet() ?: eventHandler.products ?: emptySet(),
                data = merchantMessage.map,
                sessionId = eventHandler.sessionId
            )
            // The handler's return value becomes hasEventHandler; a missing component API yields
            // false through the elvis.
            eventHandler.handleEvent(event, dependencyContainer?.analyticsLoggerDelegate)
        } ?: false
        if (hasEventHandler) {
            debug("Called KlarnaComponent.onEvent(" + merchantMessage.name + ", " + merchantMessage.map + ")")
        } else {
            error("Failed to call 'eventHandler.onEvent()'. Error: eventHandler is null.")
        }

        // As in the error path, a missing view skips both the callback and the fallback event.
        val currentView = view
        if (currentView == null) {
            error("Failed to send 'onEvent' message. Error: Couldn't get a reference to the view.")
            return
        }
        val callback = eventCallback
        if (callback != null) {
            callback.onEvent(currentView, merchantMessage.name, merchantMessage.map)
            debug("Called eventCallback.onEvent(" + merchantMessage.name + ", " + merchantMessage.map + ")")
            return
        }
        error("Failed to call 'eventCallback.onEvent()'. Error: eventCallback is null.")

        // Logged only when a view exists, eventCallback is null and the component API did not take
        // the event.
        if (hasEventHandler.not()) {
            dependencyContainer?.analyticsManager?.logEvent(
                LogEventMapper.eventWithMessage(
                    EventType.MERCHANT_CALLBACK_CALL_FAILED.eventName,
                    "Failed to call 'onEvent()'. Error: both eventHandler and eventCallback are null."
                )
            )
        }
    }
}
