package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Told of the app process's lifecycle events by [ProcessObserver].
 */
internal interface ProcessEventObserver {
    fun onLifecycleEvent(source: LifecycleOwner, event: Lifecycle.Event?)
}
