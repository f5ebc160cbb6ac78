/*
 * Extension helpers for views that fade alpha, find the hosting Activity, bound measure specs,
 * detach a view from its parent and attach a click listener. getActivity unwraps ContextWrapper
 * chains, first from the view's own context and then from its root view's context.
 * clampMeasureSpecs changes only the size part of each spec and keeps its mode.
 */
package app.platform

import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import ui.SingleClickListener

fun View.animateAlpha(alpha: Float, duration: Long, startDelay: Long, listener: AnimatorListenerAdapter?) {
    // The listener is set even when it is null, which clears any listener left on the view's
    // reused ViewPropertyAnimator.
    animate()
        .alpha(alpha)
        .setStartDelay(startDelay)
        .setDuration(duration)
        .setListener(listener)
        .start()
}

fun View.getActivity(): Activity? {
    var context = this.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        // Stop when the wrapper refers to itself
        if (context == context.baseContext) {
            break
        }
        context = context.baseContext
    }

    // Fallback used when the view's own context chain holds no Activity, for example a view
    // created with a non-Activity context but attached under an Activity's window.
    context = this.rootView.context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        if (context == context.baseContext) {
            break
        }
        context = context.baseContext
    }

    return null
}

fun View.clampMeasureSpecs(
    widthMeasureSpec: Int,
    heightMeasureSpec: Int,
    minWidth: Int,
    maxWidth: Int,
    minHeight: Int,
    maxHeight: Int
): Pair<Int, Int> {
    var correctWidthMeasureSpec = widthMeasureSpec
    val widthSize = MeasureSpec.getSize(widthMeasureSpec)
    // A maxWidth of 0 or less disables the cap. With spec size 500 and maxWidth 300, the size
    // becomes 300. With size 100 and minWidth 200, the else branch runs and the size becomes 200.
    if (maxWidth in 1..(widthSize - 1)) {
        correctWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec))
    } else if (minWidth > 0 && widthSize < minWidth) {
        correctWidthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.getMode(widthMeasureSpec))
    }
    var correctHeightMeasureSpec = heightMeasureSpec
    val heightSize = MeasureSpec.getSize(heightMeasureSpec)
    if (maxHeight in 1..(heightSize - 1)) {
        correctHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec))
    } else if (minHeight > 0 && heightSize < minHeight) {
        correctHeightMeasureSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.getMode(heightMeasureSpec))
    }
    return Pair(correctWidthMeasureSpec, correctHeightMeasureSpec)
}

fun View.removeFromParent() {
    val parent = this.parent
    if (parent is ViewGroup) {
        parent.removeView(this)
    }
}

fun View.setSingleClickListener(singleClickListener: SingleClickListener) {
    setOnClickListener(singleClickListener)
}
