/*
 * Styles a button: subclasses supply the views, drawables, label text and colors, and applyStyle
 * pushes them onto those views in the order background, text, image. Theme, shape and label are
 * mutable, so a subclass can read them when asked for values and a later applyStyle call restyles
 * the button.
 */
package button.style

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

internal abstract class BaseButtonStyle(
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel
) {
    var theme: KlarnaButtonTheme = buttonTheme
    var shape: KlarnaButtonShape = buttonShape
    var label: KlarnaButtonLabel = buttonLabel

    abstract fun getBackgroundView(): ViewGroup?
    abstract fun getBackgroundDrawable(): Drawable

    abstract fun getTextView(): AppCompatTextView
    abstract fun getLabelText(): SpannableString
    abstract fun getTextColor(): Int?
    open fun getTextColors(): ColorStateList? {
        return null
    }

    abstract fun getImageView(): AppCompatImageView?
    abstract fun getImageDrawable(): Drawable

    open fun applyStyle() {
        applyBackground()
        applyText()
        applyImage()
    }

    fun applyBackground() {
        // A null background view skips the step before getBackgroundDrawable is ever called.
        val backgroundView = getBackgroundView() ?: return
        backgroundView.background = getBackgroundDrawable()
    }

    fun applyText() {
        val textView = getTextView()
        textView.text = getLabelText()
        // A color state list takes precedence over a plain color
        getTextColors()?.let {
            textView.setTextColor(it)
        } ?: getTextColor()?.let {
            textView.setTextColor(it)
        }
    }

    fun applyImage() {
        // The safe call means getImageDrawable runs only when an image view exists.
        getImageView()?.setImageDrawable(getImageDrawable())
    }
}
