/*
 * Turns each message it receives into a component-status analytics event whose payload is built
 * from the message parameters; nothing is sent back over the bridge.
 */
package app.bridge.handlers

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.core.MainController
import app.core.NativeFunctionHandler
import app.utils.WeakDelegate
import bridge.message.BridgeMessage
import bridge.payload.ComponentStatusPayload

internal class ComponentStatusHandler(analyticsLoggerDelegate: AnalyticsLoggerDelegate) :
    NativeFunctionHandler {

    private val analyticsLoggerDelegate by WeakDelegate(analyticsLoggerDelegate)
    override fun handleMessage(
        message: BridgeMessage,
        nativeFunctionsController: MainController
    ) {
        // No action check happens here, so the caller depends on canHandle; if the delegate yields
        // null, the event is dropped without any report.
        this.analyticsLoggerDelegate?.logEvent(
            LogEventMapper.fromEvent(EventType.COMPONENT_STATUS).addPayload(
                ComponentStatusPayload(message.params)
            )
        )
    }

    override fun canHandle(message: BridgeMessage): Boolean {
        return message.action == "componentStatus"
    }
}
