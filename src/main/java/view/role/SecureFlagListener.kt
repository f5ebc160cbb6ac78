package view.role

import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.annotation.VisibleForTesting
import app.platform.getActivity

/**
 * Used to automatically apply/remove secure flag to/from [android.app.Activity]'s [android.view.Window].
 *
 * @param keepSecure when `true`, the window's flags are left untouched
 */
@VisibleForTesting
internal class SecureFlagListener(private val keepSecure: Boolean) : View.OnAttachStateChangeListener {
    /* Secure flag of the [android.app.Activity]'s [android.view.Window] before it was modified here
     *
     * Non-null: Some modification has been done
     * Null: No modification has been done yet
     */
    @VisibleForTesting
    internal var savedFlags: Int? = null

    /**
     * Reads the flags on the window to check if the secure flag is set or not.
     */
    @VisibleForTesting
    internal fun readSecureFlag(window: Window): Int = window.attributes.flags and LayoutParams.FLAG_SECURE

    /**
     * Records the window's original secure bit only on the first attach, so a later attach cannot
     * overwrite it with the flag this listener set.
     */
    override fun onViewAttachedToWindow(view: View) {
        val activity = view.getActivity()
        if (activity != null && !keepSecure) {
            val window = activity.window
            if (savedFlags == null) {
                // Holds either 0 or the FLAG_SECURE bit, never any other window flags.
                savedFlags = readSecureFlag(window!!)
            }
            window?.addFlags(LayoutParams.FLAG_SECURE)
            window.attributes.flags
        }
    }

    /**
     * Clears the flag only when no original state was recorded or the recorded bit was clear, so a
     * window already secure before attach stays secure.
     */
    override fun onViewDetachedFromWindow(view: View) {
        val activity = view.getActivity()
        if (activity != null && !keepSecure) {
            val window = activity.window

            // If the flag was already set, we wouldn't unset it when leaving.
            if (savedFlags == null || savedFlags == 0) {
                window?.clearFlags(LayoutParams.FLAG_SECURE)
            }
        }
    }
}
