/*
 * Converts dimension resources to pixels, wraps a string in a full-length typeface span, and
 * measures text height and width using a copy of a TextView's paint at a chosen size. The button
 * layout code can size content this way without changing the view's own paint.
 */
package klarna.button

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.core.widget.n_2
import spans.ButtonTypefaceSpan

/**
 * Shared text measurement utilities for the button experience.
 */
internal object ButtonTextMetrics {

    fun dimensionPixelSize(
        context: Context,
        @DimenRes resId: Int,
    ): Int = context.resources.getDimensionPixelSize(resId)

    fun dimensionOrDefault(
        context: Context?,
        @DimenRes resId: Int,
        default: Int,
    ): Int = if (context != null) {
        dimensionPixelSize(context, resId)
    } else {
        default
    }

    fun createTypefaceSpan(content: String, typeface: Typeface?): SpannableString {
        // The span covers index 0 to length. EXCLUSIVE_EXCLUSIVE means text inserted at either
        // edge does not take on the typeface.
        return SpannableString(content).apply {
            setSpan(
                ButtonTypefaceSpan(typeface),
                0,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    fun measureTextHeight(
        textView: TextView,
        text: String,
        textSizePx: Float,
    ): Int {
        // Copying the paint leaves the TextView's own paint and text size untouched while
        // measuring at another size.
        val paint = Paint(textView.paint).apply { textSize = textSizePx }
        val bounds = Rect()
        // getTextBounds gives the tight ink box of these particular glyphs, so a label without
        // descenders measures shorter than one with them.
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.height()
    }

    fun measureTextHeightDefault(
        textView: TextView,
        text: String
    ): Int = measureTextHeight(textView, text, n_2.a(textView))

    fun measureTextWidth(
        textView: TextView,
        text: String,
        textSizePx: Float,
    ): Int {
        val paint = Paint(textView.paint).apply { textSize = textSizePx }
        // measureText returns a float advance; toInt truncates, so 87.9 px becomes 87.
        return paint.measureText(text).toInt()
    }
}
