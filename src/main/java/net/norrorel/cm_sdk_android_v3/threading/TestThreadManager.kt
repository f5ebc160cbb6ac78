/*
 * Implements ThreadingManager by running each posted block at once on the calling thread, so
 * nothing waits for the main looper.
 */
package net.norrorel.cm_sdk_android_v3.threading

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Keep
internal class TestThreadManager : ThreadingManager {

    /**
     * Unconfined starts coroutines in the caller's thread until their first suspension.
     */
    override val coroutineScope = CoroutineScope(Dispatchers.Unconfined)

    // Runs the action at once, ignoring the delay.
    override fun postDelayed(delayMillis: Long, action: () -> Unit) {
        action()
    }

    override fun runOnMainThread(block: () -> Unit) {
        block()
    }
}
