package button.drawables

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import resources.R.color as ButtonColorRes
import resources.R.dimen as ButtonDimenRes

import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonStyle
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

import klarna.button.ColorSet

/**
 * Utility class to create the drawables.
 */
internal object ButtonDrawableFactory {

    /**
     * Creates a [ColorStateList] based on the [ColorSet].
     * @param context The [Context] to get color states from.
     * @param klarnaColor The [ColorSet] to extract the info.
     * @return The corresponding [ColorStateList]. Null if no valid colors have been provided.
     */
    internal fun createColorStateList(
        context: Context?,
        klarnaColor: ColorSet
    ): ColorStateList? = buildColorStateList(
        context = context,
        normal = klarnaColor.normal,
        pressed = klarnaColor.pressed,
        disabled = klarnaColor.disabled
    )

    /**
     * Creates a [ColorStateList] based on the provided [ColorSet].
     * @param context The [Context] to get color states from.
     * @param normal Normal state color
     * @param pressed Pressed state color
     * @param disabled Disabled state color
     * @return The corresponding [ColorStateList]. Null if no valid colors have been provided.
     */
    private fun buildColorStateList(
        context: Context?,
        @ColorRes normal: Int?,
        @ColorRes pressed: Int?,
        @ColorRes disabled: Int?
    ): ColorStateList? {
        // If no context, don't build.
        context ?: return null

        // Collect the states.
        val states = mutableListOf<IntArray>()
        val colors = mutableListOf<Int>()

        // ColorStateList uses the first entry whose states match. Disabled goes first and pressed
        // second. The empty default must come last, because it matches every state and would hide
        // any entry after it.
        disabled?.let {
            // A negated attribute matches when that state is absent, so this entry applies when
            // the view is disabled.
            states += intArrayOf(-android.R.attr.state_enabled)
            colors += ContextCompat.getColor(context, it)
        }

        pressed?.let {
            states += intArrayOf(android.R.attr.state_pressed)
            colors += ContextCompat.getColor(context, it)
        }

        normal?.let {
            states += IntArray(0) // Default state, using empty array
            colors += ContextCompat.getColor(context, it)
        }

        // If some color data has been provided, create a ColorStateList object.
        return if (states.isNotEmpty() && colors.isNotEmpty()) {
            ColorStateList(states.toTypedArray(), colors.toIntArray())
        } else {
            null
        }
    }

    /**
     * Creates the Ripple drawable based on the [specs] provided.
     * @param context The [Context] which will be utilized to get color views.
     * @param specs The [ButtonDrawableSpecs] with the info to use.
     * @return The corresponding [Drawable].
     */
    fun createDrawable(context: Context?, specs: ButtonDrawableSpecs): Drawable? {
        // If no context, don't build.
        context ?: return null

        // Corners and stroke are set on this drawable; createRippleDrawable then copies it and
        // sets the fill on the copy.
        val backgroundDrawable = GradientDrawable()

        // If no radius, skip setting the corners.
        specs.cornerRadiusRes?.let {
            // getDimension converts the dimension resource to pixels as a float.
            backgroundDrawable.cornerRadius = context.resources.getDimension(it)
        }

        return createRippleDrawable(context, specs, backgroundDrawable)
    }

    /**
     * Creates the background [RippleDrawable].
     * @param context The [Context] with the resources which will be used.
     * @param specs The set of [ButtonDrawableSpecs] with the info which will be used.
     * @param backgroundDrawable The pre-created [GradientDrawable] to which the parameters will be applied.
     * @return The corresponding [RippleDrawable].
     */
    private fun createRippleDrawable(
        context: Context,
        specs: ButtonDrawableSpecs,
        backgroundDrawable: GradientDrawable
    ): RippleDrawable {
        val foreground = createColorStateList(context, specs.foregroundColor)
        // The pressed color is left out here because it is used as the ripple color instead.
        val background = buildColorStateList(
            context = context,
            normal = specs.backgroundColor.normal,
            pressed = null,
            disabled = specs.backgroundColor.disabled
        )

        // If the style type is set to outlined, apply the border.
        if (specs.outlined) {
            // The outline uses the foreground state list, so the border colour changes with
            // enabled and pressed state like the text.
            backgroundDrawable.setStroke(
                context.resources.getDimensionPixelSize(
                    ButtonDimenRes.klarna_button_outline_width_default_klarna_inapp_sdk
                ),
                foreground
            )
        }

        // The copy keeps the corner radius and stroke set above. mutate() gives it its own state,
        // so the fill set below does not change backgroundDrawable.
        val contentDrawable = backgroundDrawable.constantState
            ?.newDrawable()
            ?.mutate() as GradientDrawable

        // The fill changes colour only between enabled and disabled; a pressed tint comes from the
        // ripple.
        contentDrawable.color = background

        val stateListDrawable = StateListDrawable().apply {
            // An empty state array matches every state, so this one entry is always shown.
            addState(IntArray(0), contentDrawable)
            // No 'pressed state' needed; the ripple takes care of that.
        }

        // Pressed feedback is a ripple in the theme's pressed background color.
        val rippleColor = ColorStateList.valueOf(
            ContextCompat.getColor(context, specs.backgroundColor.pressed)
        )

        // With a null mask, the ripple is clipped to the content drawable, so it keeps the rounded
        // corners.
        return RippleDrawable(
            rippleColor,
            stateListDrawable,
            null
        )
    }

    /**
     * Creates a container for the Drawables.
     * @param theme: The [KlarnaButtonTheme] color.
     * @param shape: The [KlarnaButtonShape] shape.
     * @param style: The [KlarnaButtonStyle] style.
     * Returns the [ButtonDrawableSpecs] container.
     */
    fun createSpecs(
        theme: KlarnaButtonTheme,
        shape: KlarnaButtonShape,
        style: KlarnaButtonStyle
    ): ButtonDrawableSpecs {
        // Background color.
        val backgroundColor: ColorSet = if (theme == KlarnaButtonTheme.LIGHT) {
            ColorSet(
                normal = ButtonColorRes.klarna_button_light_theme_background_color_klarna_inapp_sdk,
                pressed = ButtonColorRes.klarna_button_light_theme_background_color_pressed_klarna_inapp_sdk,
                disabled = ButtonColorRes.klarna_button_light_theme_background_color_disabled_klarna_inapp_sdk
            )
        } else {
            // Any theme other than LIGHT gets the dark colours.
            ColorSet(
                normal = ButtonColorRes.klarna_button_dark_theme_background_color_klarna_inapp_sdk,
                pressed = ButtonColorRes.klarna_button_dark_theme_background_color_pressed_klarna_inapp_sdk,
                disabled = ButtonColorRes.klarna_button_dark_theme_background_color_disabled_klarna_inapp_sdk
            )
        }

        // Foreground (text) color.
        val foregroundColor: ColorSet = if (theme == KlarnaButtonTheme.LIGHT) {
            ColorSet(
                normal = ButtonColorRes.klarna_button_light_theme_foreground_color_klarna_inapp_sdk,
                pressed = ButtonColorRes.klarna_button_light_theme_foreground_color_pressed_klarna_inapp_sdk,
                disabled = ButtonColorRes.klarna_button_light_theme_foreground_color_disabled_klarna_inapp_sdk
            )
        } else {
            ColorSet(
                normal = ButtonColorRes.klarna_button_dark_theme_foreground_color_klarna_inapp_sdk,
                pressed = ButtonColorRes.klarna_button_dark_theme_foreground_color_pressed_klarna_inapp_sdk,
                disabled = ButtonColorRes.klarna_button_dark_theme_foreground_color_disabled_klarna_inapp_sdk
            )
        }

        // Style.
        val outlined: Boolean = style == KlarnaButtonStyle.OUTLINED

        // Shape.
        val cornerRadiusRes: Int? = when (shape) {
            // The radius resource is applied in createDrawable; RECTANGLE gives null, so corners
            // stay square.
            KlarnaButtonShape.ROUNDED_RECT -> ButtonDimenRes.klarna_button_radius_default_klarna_inapp_sdk
            KlarnaButtonShape.RECTANGLE -> null
            KlarnaButtonShape.PILL -> ButtonDimenRes.klarna_button_radius_pill_klarna_inapp_sdk
        }

        // The arguments are positional, so their order must match the ButtonDrawableSpecs
        // constructor.
        return ButtonDrawableSpecs(
            backgroundColor,
            foregroundColor,
            outlined,
            cornerRadiusRes
        )
    }
}
