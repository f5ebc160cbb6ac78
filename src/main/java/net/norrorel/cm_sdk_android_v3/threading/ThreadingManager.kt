package net.norrorel.cm_sdk_android_v3.threading

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope

@Keep
internal interface ThreadingManager {

    val coroutineScope: CoroutineScope

    /**
     * Posts a delayed action to be executed on the main thread.
     *
     * @param delayMillis The delay in milliseconds before executing the action.
     * @param action The action to be executed.
     */
    fun postDelayed(delayMillis: Long, action: () -> Unit)

    /**
     * Runs a block on the main thread.
     *
     * @param block The function to be executed on the main thread.
     */
    fun runOnMainThread(block: () -> Unit)

}
