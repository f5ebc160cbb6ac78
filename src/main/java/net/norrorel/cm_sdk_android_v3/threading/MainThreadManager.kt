package net.norrorel.cm_sdk_android_v3.threading

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Keep
internal class MainThreadManager : ThreadingManager {

    override val coroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Lazy, so no Handler exists until something is first posted.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Posts a delayed action to be executed on the main thread.
     *
     * @param delayMillis The delay in milliseconds before executing the action.
     * @param action The action to be executed.
     */
    override fun postDelayed(delayMillis: Long, action: () -> Unit) {
        mainHandler.postDelayed({
            action()
        }, delayMillis)
    }

    /**
     * Runs a block on the main thread, directly if already called from it.
     *
     * @param block The function to be executed on the main thread.
     */
    override fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs before this returns; elsewhere it is only queued and
        // may run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

}
