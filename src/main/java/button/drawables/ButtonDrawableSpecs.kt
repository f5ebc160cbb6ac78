/*
 * Holds the inputs ButtonDrawableFactory.createSpecs derives from theme, shape and style, which
 * createDrawable turns into a ripple background.
 */
package button.drawables

import androidx.annotation.DimenRes

import klarna.button.ColorSet

/**
 * Container of specs for the drawables.
 */
internal data class ButtonDrawableSpecs(
    val backgroundColor: ColorSet,
    val foregroundColor: ColorSet,
    val outlined: Boolean,
    @DimenRes val cornerRadiusRes: Int?
) {
    /**
     * The printed name is KlarnaButtonDrawableSpecs, not the class name.
     */
    override fun toString(): String =
        "KlarnaButtonDrawableSpecs(backgroundColor=$backgroundColor, foregroundColor=$foregroundColor, " +
            "outlined=$outlined, cornerRadiusRes=$cornerRadiusRes)"
}
