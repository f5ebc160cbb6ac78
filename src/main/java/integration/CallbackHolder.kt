/*
 * Holds a merchant event handler and the component it belongs to, each through a WeakDelegate
 * property that can yield null, and forwards errors and events to the handler together with that
 * component. A call is delivered only while both properties still return non-null, and nothing
 * reports a dropped call.
 */
package integration

import androidx.annotation.MainThread
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent

public class CallbackHolder(
    eventHandler: KlarnaEventHandler,
    klarnaComponent: KlarnaComponent
) {
    private val eventHandlerRef: KlarnaEventHandler? by WeakDelegate(eventHandler)
    private val klarnaComponentRef: KlarnaComponent? by WeakDelegate(klarnaComponent)

    @MainThread
    public fun onError(error: KlarnaMobileSDKError) {
        // Component is resolved first, then handler; if either is null the error is silently
        // discarded.
        getKlarnaComponent()?.let { component ->
            getEventHandler()?.let { eventHandler ->
                eventHandler.onError(component, error)
            }
        }
    }

    @MainThread
    public fun onEvent(event: KlarnaProductEvent) {
        // Same null rule as onError: with either reference gone, the event is not delivered.
        getKlarnaComponent()?.let { component ->
            getEventHandler()?.let { eventHandler ->
                eventHandler.onEvent(component, event)
            }
        }
    }

    public fun getEventHandler(): KlarnaEventHandler? {
        return eventHandlerRef
    }

    public fun getKlarnaComponent(): KlarnaComponent? {
        return klarnaComponentRef
    }
}
