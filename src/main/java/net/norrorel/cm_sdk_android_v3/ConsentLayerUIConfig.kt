/*
 * Holds the display settings for a consent layer: its on-screen position, what is drawn behind it,
 * corner rounding, and flags for safe area, cancelling, rotation and dark mode. Every constructor
 * parameter has a default, and @JvmOverloads gives Java callers overloads that omit trailing
 * arguments. Position and BackgroundStyle have private or sealed construction, so callers choose
 * presets or factory calls from their companions.
 */
package net.norrorel.cm_sdk_android_v3

import android.graphics.Color
import androidx.annotation.Keep

@Keep
class ConsentLayerUIConfig @JvmOverloads constructor(
    val position: Position = Position.FULL_SCREEN,
    val backgroundStyle: BackgroundStyle = BackgroundStyle.DimmedStyle(Color.BLACK, 0.5f),
    val cornerRadius: Float = 0f,
    val respectsSafeArea: Boolean = true,
    val isCancelable: Boolean = true,
    val allowsOrientationChanges: Boolean = true,
    val darkMode: Boolean = false,
) {

    @Keep
    class Position private constructor(val value: Int) {
        /**
         * Width and height stay 0 for the three fixed presets; only custom sets them, and the
         * private setters keep them fixed afterwards.
         */
        var width: Int = 0
            private set
        var height: Int = 0
            private set

        private constructor(value: Int, width: Int, height: Int) : this(value) {
            this.width = width
            this.height = height
        }

        companion object {
            @JvmField val FULL_SCREEN = Position(0)
            @JvmField val HALF_SCREEN_TOP = Position(1)
            @JvmField val HALF_SCREEN_BOTTOM = Position(2)
            @JvmStatic fun custom(width: Int, height: Int): Position {
                // For example, custom(300, 200) yields value 3 with width 300 and height 200.
                return Position(3, width, height)
            }
        }
    }

    @Keep
    sealed class BackgroundStyle {
        object NoneStyle : BackgroundStyle()

        class SolidStyle(val color: Int) : BackgroundStyle()

        /**
         * Alpha is stored without a range check; the default config uses black at 0.5f.
         */
        class DimmedStyle(val color: Int, val alpha: Float) : BackgroundStyle()

        companion object {
            @JvmStatic fun none(): BackgroundStyle {
                return NoneStyle
            }

            @JvmStatic fun solid(color: Int): BackgroundStyle {
                return SolidStyle(color)
            }

            @JvmStatic fun dimmed(color: Int, alpha: Float): BackgroundStyle {
                return DimmedStyle(color, alpha)
            }
        }
    }
}
