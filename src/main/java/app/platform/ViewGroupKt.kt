/*
 * View helpers that pin a view to its ConstraintLayout parent, set the enabled state through a
 * whole hierarchy, and add a child only once.
 */
package app.platform

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Ties the view's left, top, right and bottom to the same edges of the parent, constraining it on
 * both axes.
 */
internal fun ConstraintSet.connectToParent(id: Int) {
    connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)

    connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

    connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)

    connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
}

/**
 * Works depth-first. Each nested ViewGroup sets its own flag at the start of its recursive call,
 * so every descendant ends with the same value.
 */
internal fun ViewGroup.setEnabledRecursively(isEnabled: Boolean) {
    this.isEnabled = isEnabled

    for (index in 0 until childCount) {
        val child = getChildAt(index)

        if (child is ViewGroup) {
            child.setEnabledRecursively(isEnabled)
        } else {
            child.setEnabled(isEnabled)
        }
    }
}

/**
 * The layoutParams lambda runs only when the view is added. A child that is already a direct child
 * of this group is left as is.
 */
internal fun ViewGroup.addViewIfAbsent(child: View, layoutParams: () -> ViewGroup.LayoutParams) {
    if (indexOfChild(child) == -1) {
        addView(child, layoutParams())
    }
}
