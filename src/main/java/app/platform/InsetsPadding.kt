/*
 * Keeps a root layout's padding clear of the system bars: installInsetsListener records the
 * layout's current padding once, and on every insets dispatch applyInsetsPadding sets the padding
 * to that recorded base plus the current system bar insets. For example, a base top of 16 with a
 * 24 px status bar gives 40, and it stays 40 on later dispatches.
 */
package app.platform

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Applies window insets as padding on a root layout.
 */
object InsetsPadding {

    fun installInsetsListener(rootLayout: ViewGroup) {
        // Padding before any insets are added, so repeated insets dispatches don't add up
        val initialLeft = rootLayout.paddingLeft
        val initialTop = rootLayout.paddingTop
        val initialRight = rootLayout.paddingRight
        val initialBottom = rootLayout.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, windowInsets ->
            applyInsetsPadding(initialLeft, initialTop, initialRight, initialBottom, view, windowInsets)
        }
    }

    private fun applyInsetsPadding(
        initialLeft: Int,
        initialTop: Int,
        initialRight: Int,
        initialBottom: Int,
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // Only system bar insets are added, so other inset types such as the keyboard do not
        // change the padding.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            initialLeft + insets.left,
            initialTop + insets.top,
            initialRight + insets.right,
            initialBottom + insets.bottom
        )
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }
}
