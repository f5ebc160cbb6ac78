package com.selviren.mobile.sdk.core.signin

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import button.drawables.ButtonDrawableFactory
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonStyle
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import resources.R

/**
 * Colours, background, logo and typeface of the sign-in button for a theme and shape.
 */
internal class SignInButtonStyle private constructor(theme: KlarnaButtonTheme, shape: KlarnaButtonShape) {

    private val specs = ButtonDrawableFactory.createSpecs(theme, shape, KlarnaButtonStyle.FILLED)

    fun iconDrawable(context: Context?): Drawable? =
        context?.let { AppCompatResources.getDrawable(it, R.drawable.sign_in_logo_klarna_inapp_sdk) }

    fun defaultTextColor(context: Context?): Int? = color(context, specs.foregroundColor.normal)

    fun defaultIconColor(context: Context?): Int? = color(context, specs.foregroundColor.normal)

    fun pressedTextColor(context: Context?): Int? = color(context, specs.foregroundColor.pressed)

    fun pressedIconColor(context: Context?): Int? = color(context, specs.foregroundColor.pressed)

    fun loadingTint(context: Context?): Int? = color(context, specs.foregroundColor.normal)

    fun backgroundDrawable(context: Context?): Drawable? = ButtonDrawableFactory.createDrawable(context, specs)

    fun typeface(): Typeface = Typeface.DEFAULT_BOLD

    private fun color(context: Context?, colorRes: Int?): Int? =
        if (context == null || colorRes == null) null else ContextCompat.getColor(context, colorRes)

    companion object {
        /**
         * AUTO follows the device: dark in night mode, light otherwise.
         */
        fun create(context: Context?, theme: KlarnaButtonTheme, shape: KlarnaButtonShape): SignInButtonStyle {
            val resolved = if (theme == KlarnaButtonTheme.AUTO) {
                val night = (context?.resources?.configuration?.uiMode ?: 0) and Configuration.UI_MODE_NIGHT_MASK
                if (night == Configuration.UI_MODE_NIGHT_YES) KlarnaButtonTheme.DARK else KlarnaButtonTheme.LIGHT
            } else {
                theme
            }
            return SignInButtonStyle(resolved, shape)
        }
    }
}
