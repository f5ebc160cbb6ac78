package com.selviren.mobile.sdk.core.klarnabutton

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.core.di.SdkComponent

/**
 * Base of the Klarna buttons: draws the background, the label and the logo that a subclass gives.
 */
internal abstract class KlarnaButtonRenderer(
    var buttonTheme: KlarnaButtonTheme,
    var buttonShape: KlarnaButtonShape,
    var buttonLabel: KlarnaButtonLabel,
    parentComponent: SdkComponent?
) : SdkComponent {
    override var parentComponent: SdkComponent? by WeakDelegate(parentComponent)

    abstract val buttonView: ConstraintLayout?

    abstract fun getLabelView(): AppCompatTextView

    abstract fun getLogoView(): AppCompatImageView

    abstract fun getLabelText(): SpannableString

    abstract fun getIconDrawable(): Drawable?

    abstract fun getDefaultTextColor(): Int?

    abstract fun getDefaultIconColor(): Int?

    abstract fun getBackgroundDrawable(): Drawable?

    // Property forms of the getters above, under other JVM names so they don't clash with them.
    @get:JvmName("labelTextValue")
    val labelText: SpannableString
        get() = getLabelText()

    @get:JvmName("defaultTextColorValue")
    val defaultTextColor: Int?
        get() = getDefaultTextColor()

    @get:JvmName("defaultIconColorValue")
    val defaultIconColor: Int?
        get() = getDefaultIconColor()

    open fun renderButton() {
        buttonView?.background = getBackgroundDrawable()
        getLabelView().text = labelText
        defaultTextColor?.let { getLabelView().setTextColor(it) }
        getLogoView().setImageDrawable(getIconDrawable())
        defaultIconColor?.let { getLogoView().setColorFilter(it) }
    }

    fun createLabelSpannable(text: String, typeface: Typeface): SpannableString =
        SpannableString(text).apply {
            setSpan(StyleSpan(typeface.style), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
}
