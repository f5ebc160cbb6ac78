package ui

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores clicks coming within [intervalMs] of the last one it took.
 */
abstract class SingleClickListener(private val intervalMs: Long = 1000L) : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onSingleClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) return
        lastClickTime = now
        onSingleClick(view)
    }
}
