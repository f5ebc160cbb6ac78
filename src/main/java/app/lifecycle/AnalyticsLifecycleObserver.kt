/*
 * Turns process-wide foreground and background transitions into a broadcast bridge message and
 * analytics log entries. register adds this object to the shared ProcessObserver and starts it;
 * from then on onLifecycleEvent receives process lifecycle events but acts only on ON_START and
 * ON_STOP. For those, a notify method sends a bridge message through the main controller and logs
 * the specific event, then a generic application-lifecycle event naming it is logged. The
 * controller and logger are held through WeakDelegate and may be null when read.
 */
package app.lifecycle

import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.core.MainController
import app.utils.RandomUtil
import app.utils.WeakDelegate
import logging.debug
import bridge.message.BridgeMessage

internal class AnalyticsLifecycleObserver(
    nativeFunctionsController: MainController?, analyticsLogger: AnalyticsLoggerDelegate?
) : ProcessEventObserver {

    private var analyticsLoggerDelegate: AnalyticsLoggerDelegate? by WeakDelegate(analyticsLogger)

    private var nativeFunctionsController: MainController? by WeakDelegate(nativeFunctionsController)

    /**
     * The observer is added before start, so it is already in the list when the first event
     * arrives. Repeated calls add no duplicate, because addObserver skips entries that are already
     * present.
     */
    fun register() {
        ProcessObserver.getInstance().addObserver(lifecycleObserver = this)
        ProcessObserver.getInstance().start()
    }

    override fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event?) {
        // This name goes into both the analytics extra map and the debug log; a null event becomes
        // UNKNOWN_EVENT.
        val eventName = when (event) {
            Lifecycle.Event.ON_ANY -> "ON_ANY"

            Lifecycle.Event.ON_CREATE -> "ON_CREATE"

            Lifecycle.Event.ON_DESTROY -> "ON_DESTROY"

            Lifecycle.Event.ON_PAUSE -> "ON_PAUSE"

            Lifecycle.Event.ON_RESUME -> "ON_RESUME"

            Lifecycle.Event.ON_START -> "ON_START"

            Lifecycle.Event.ON_STOP -> "ON_STOP"

            else -> "UNKNOWN_EVENT"
        }

        // Every other event, including null, returns here. For example, ON_RESUME sends no bridge
        // message and logs nothing.
        when (event) {
            Lifecycle.Event.ON_START -> { notifyForegrounded() }

            Lifecycle.Event.ON_STOP -> { notifyBackgrounded() }

            else -> { return }
        }

        // Logged after the notify method, even when that method unregistered this observer because
        // the controller was gone.
        analyticsLoggerDelegate?.log(
            LogEventMapper.fromEvent(EventType.APPLICATION_LIFECYCLE).addExtraMap(
                mapOf("lifecycleEvent" to eventName)
            )
        )
        debug("onEvent($eventName)")
    }

    /**
     * The receiver is the wildcard and the sender falls back to Native without a controller. Each
     * message gets a fresh random UUID as its id.
     */
    private fun createAnalyticsEvent(messageName: String): BridgeMessage {
        return BridgeMessage(
            action = messageName,
            sender = nativeFunctionsController?.nativeSenderName ?: "Native",
            receiver = "*",
            messageId = RandomUtil.randomUuid().toString(),
            params = emptyMap()
        )
    }

    private fun notifyBackgrounded() {
        try {
            // Read once into a local, so the null check and the send see the same value.
            val controller = nativeFunctionsController
            if (controller != null) {
                controller.sendMessage(createAnalyticsEvent("applicationBackgrounded"))
            } else {
                debug("Failed to send application backgrounded broadcast. Error: Lost reference to NativeFunctionsController")
                // Once the controller is gone, later process events no longer reach this observer.
                ProcessObserver.getInstance().removeObserver(this)
                return  // No need to log Backgrounded event, there is no controller to associate it with.
            }
        } catch (e: Throwable) {
            // A failing send is only logged; the backgrounded event is still recorded below.
            debug("Failed to send application backgrounded broadcast. Error: ${e.message}")
        }

        // Logged unless the controller reference was lost
        analyticsLoggerDelegate?.log(LogEventMapper.fromEvent(EventType.APPLICATION_BACKGROUNDED))
    }

    /**
     * Mirrors notifyBackgrounded, using the foregrounded message name and event type.
     */
    private fun notifyForegrounded() {
        try {
            val controller = nativeFunctionsController
            if (controller != null) {
                controller.sendMessage(createAnalyticsEvent("applicationForegrounded"))
            } else {
                debug("Failed to send application foregrounded broadcast. Error: Lost reference to NativeFunctionsController")
                ProcessObserver.getInstance().removeObserver(this)
                return  // No need to log Foregrounded event, there is no controller to associate it with.
            }
        } catch (e: Throwable) {
            debug("Failed to send application foregrounded broadcast. Error: ${e.message}")
        }

        // Logged unless the controller reference was lost
        analyticsLoggerDelegate?.log(LogEventMapper.fromEvent(EventType.APPLICATION_FOREGROUNDED))
    }
}
