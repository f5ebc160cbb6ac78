package klarna.button

import androidx.annotation.ColorRes

/**
 * Colour resources of one button part in its normal, pressed and disabled states.
 */
internal data class ColorSet(
    @ColorRes val normal: Int?,
    @ColorRes val pressed: Int,
    @ColorRes val disabled: Int?
)
