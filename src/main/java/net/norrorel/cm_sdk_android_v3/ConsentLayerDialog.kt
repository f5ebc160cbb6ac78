/*
 * Shows a web view container inside a Dialog whose window fills the screen, laid out as a
 * half-height panel at the top or bottom or as a full-screen panel. Background, corners and
 * safe-area padding come from config. show() closes any earlier dialog, builds a root
 * ConstraintLayout, styles the window and adds the container. Only after that does it store the
 * dialog and register this object on the activity's lifecycle. dismiss() undoes both steps, and
 * onDestroy calls it so the dialog closes with its activity.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

@Keep
class ConsentLayerDialog(
    private val activity: Activity,
    private val config: ConsentLayerUIConfig,
    private val webViewContainer: WebViewContainer,
    private val webViewManager: WebViewManager,
    private val dialogFactory: DialogFactory = DefaultDialogFactory()
) : DefaultLifecycleObserver {
    companion object {
        /**
         * This value is assigned straight to View.elevation, which takes pixels.
         */
        private const val CONTAINER_ELEVATION = 8f

    }
    /**
     * Holds the dialog only after a show() call whose dialog.show() returned, and is null
     * otherwise.
     */
    private var dialog: Dialog? = null

    private fun applyBackgroundStyle(window: Window) {
        // DimmedStyle scales its alpha fraction to 0..255 and keeps only the RGB of color, so
        // alpha 0.5 gives 127 after truncation. SolidStyle uses color together with its own alpha.
        when (val style = config.backgroundStyle) {
            is ConsentLayerUIConfig.BackgroundStyle.DimmedStyle -> {
                val dimAmount = Color.argb(
                    (style.alpha * 255).toInt(),
                    Color.red(style.color),
                    Color.green(style.color),
                    Color.blue(style.color)
                )
                window.setBackgroundDrawable(ColorDrawable(dimAmount))
            }
            is ConsentLayerUIConfig.BackgroundStyle.SolidStyle -> {
                window.setBackgroundDrawable(ColorDrawable(style.color))
            }
            is ConsentLayerUIConfig.BackgroundStyle.NoneStyle -> {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    private fun createContainerBackground(isTop: Boolean = false, isFullScreen: Boolean = false): GradientDrawable {
        return GradientDrawable().apply {
            if (!isFullScreen) {
                // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. A top panel rounds only its lower corners and a bottom panel only
                // its upper ones, so the edge touching the screen stays square.
                cornerRadii = if (isTop) {
                    floatArrayOf(
                        0f, 0f, 0f, 0f,
                        config.cornerRadius, config.cornerRadius,
                        config.cornerRadius, config.cornerRadius
                    )
                } else {
                    floatArrayOf(
                        config.cornerRadius, config.cornerRadius,
                        config.cornerRadius, config.cornerRadius,
                        0f, 0f, 0f, 0f
                    )
                }
            } else {
                // Full screen rounds all four corners alike.
                cornerRadius = config.cornerRadius
            }
            setColor(Color.WHITE)
        }
    }

    private fun createRootLayout(): ConstraintLayout {
        return ConstraintLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            id = View.generateViewId()
        }
    }

    private fun setupContainer(rootLayout: ConstraintLayout, isTop: Boolean = false, isFullScreen: Boolean = false) {
        val container = webViewContainer.createContainer(activity)
        // In full screen the container is pinned to all four edges and pads itself, so the web
        // view sits inside the bars while the white background runs beneath them.
        if (isFullScreen) {
            container.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

            if (config.respectsSafeArea) {
                ViewCompat.setOnApplyWindowInsetsListener(container) { view, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                    // Each side takes the larger of the bar inset and the cutout inset, e.g. a
                    // status bar of 63 and a cutout of 80 give top padding 80. The insets are
                    // returned unconsumed.
                    val top = maxOf(systemBars.top, displayCutout.top)
                    val bottom = maxOf(systemBars.bottom, displayCutout.bottom)
                    val left = maxOf(systemBars.left, displayCutout.left)
                    val right = maxOf(systemBars.right, displayCutout.right)
                    view.setPadding(left, top, right, bottom)
                    insets
                }
            }
        } else {
            // For a half-screen panel the height is half the display height in pixels, e.g. 2400
            // gives 1200, and the panel is anchored by one vertical edge only.
            val screenHeight = activity.resources.displayMetrics.heightPixels
            container.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                screenHeight / 2
            ).apply {
                if (isTop) {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                } else {
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

            if (config.respectsSafeArea) {
                // Here the root is padded instead of the container, which pushes the anchored
                // panel in from the screen edge rather than padding its contents.
                ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, insets ->
                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                    val displayCutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                    val top = maxOf(systemBars.top, displayCutout.top)
                    val bottom = maxOf(systemBars.bottom, displayCutout.bottom)
                    val left = maxOf(systemBars.left, displayCutout.left)
                    val right = maxOf(systemBars.right, displayCutout.right)
                    view.setPadding(left, top, right, bottom)
                    insets
                }
            }
        }

        container.background = createContainerBackground(isTop, isFullScreen)
        container.elevation = CONTAINER_ELEVATION

        rootLayout.addView(container)
    }

    /**
     * Works when no dialog is held. Removing the observer stops lifecycle events from reaching
     * this object later.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null

        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(this)
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }

    // LifecycleObserver methods
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    /**
     * Closes the dialog before the activity's window goes away. The other overrides only defer to
     * the defaults.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        dismiss()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    fun show(){
        // A dialog needs a live activity window, so a destroyed or finishing activity is refused.
        if (activity.isDestroyed || activity.isFinishing) {
            Log.w("ConsentLayerDialog", "Cannot show dialog: Activity is not valid")
            return
        }
        // Closes any earlier dialog so that one instance shows at most one dialog.
        dismiss()
        try {
            val dialog = dialogFactory.createDialog(activity)
            val rootLayout = createRootLayout()
            dialog.setContentView(rootLayout)
            dialog.setCancelable(config.isCancelable)
            // Without a window, no container is added and the dialog shows only the empty root.
            dialog.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Cleared first; applyBackgroundStyle then sets the configured drawable.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                applyBackgroundStyle(window)

                // From API 30 the window draws behind the system bars, and the inset listeners in
                // setupContainer pad around them when respectsSafeArea is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                }

                when (config.position) {
                    ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM -> {
                        window.setGravity(Gravity.BOTTOM)
                        setupContainer(rootLayout, isTop = false, isFullScreen = false)
                    }
                    ConsentLayerUIConfig.Position.HALF_SCREEN_TOP -> {
                        window.setGravity(Gravity.TOP)
                        setupContainer(rootLayout, isTop = true, isFullScreen = false)
                    }
                    else -> {
                        window.setGravity(Gravity.CENTER)
                        setupContainer(rootLayout, isTop = false, isFullScreen = true)
                    }
                }
            }

            dialog.setOnDismissListener {
                Log.d("CMPConsentLayerDialog", "Dialog dismissed")
            }

            dialog.show()
            // Stored only after show() returns, so a failure leaves the field null.
            this.dialog = dialog
        } catch (e: WindowManager.BadTokenException) {
            Log.e("ConsentLayerDialog", "Failed to show dialog: Invalid window token", e)
            dialog = null
            return
        } catch (e: Exception) {
            Log.e("ConsentLayerDialog", "Failed to show dialog", e)
            dialog = null
            return
        }

        // Register lifecycle observer
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(this)
        }
    }
}
