/*
 * Keeps one process-wide hook into ProcessLifecycleOwner and passes each lifecycle event to the
 * registered ProcessEventObserver instances. getInstance creates the singleton lazily. addObserver
 * and removeObserver edit a plain list. start registers with the process lifecycle once, on the
 * main dispatcher, because lifecycle observers are added from the main thread.
 */
package app.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import browser.messages.CoroutineDispatchers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ProcessObserver private constructor() : LifecycleEventObserver, CoroutineScope {  // Coroutine scope.

    companion object {

        @Volatile
        private var instance: ProcessObserver? = null

        // Creates the shared instance on first use
        fun getInstance(): ProcessObserver {
            // After creation the volatile read skips the lock. The second check inside the lock
            // stops two threads from both constructing an instance.
            return instance ?: synchronized(this) {

                instance ?: ProcessObserver().also {
                    instance = it
                }
            }
        }
    }

    private val job = SupervisorJob()

    /**
     * Launched work defaults to the IO dispatcher unless overridden, as start does. The supervisor
     * job keeps one failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext = job + CoroutineDispatchers.io()

    private var observerRegistered = false

    private val observers = ArrayList<ProcessEventObserver>()

    internal fun addObserver (lifecycleObserver: ProcessEventObserver) {
        // Matching uses equals, so adding the same observer twice leaves one entry.
        if (!observers.contains(lifecycleObserver)) {
            observers.add(lifecycleObserver)
        }
    }

    internal fun removeObserver(lifecycleObserver: ProcessEventObserver) {
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is iterated.
        val observersToRemove = ArrayList<ProcessEventObserver>()
        observers.forEach {
            if (it == lifecycleObserver) { observersToRemove.add(it) }
        }
        observers.removeAll(observersToRemove)
    }

    internal fun start() {
        if (observerRegistered) {
            return  // Already registered.
        }
        synchronized(this) {
            launch(CoroutineDispatchers.main()) {
                // Checked again on the main thread, so two launches queued before the flag is set
                // still register only once.
                if (!observerRegistered) {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(this@ProcessObserver)
                    observerRegistered = true
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (source == ProcessLifecycleOwner.get()) {
            // Iterates over a copy, so an observer that removes itself during the callback, as
            // AnalyticsLifecycleObserver does, does not disturb the loop.
            observers.toList().forEach {
                it.onLifecycleEvent(source, event)
            }
        }
    }

}
