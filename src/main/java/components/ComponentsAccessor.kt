package components

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.utils.WeakDelegate
import app.core.ComponentsContract
import app.platform.getActivity
import bridge.message.BridgeMessage
import browser.messages.DependencyContainer
import com.selviren.mobile.sdk.core.ui.dialog.webview.WebViewDialog
import dialogs.WebViewDialogFactory
import fullscreen.FullscreenState
import logging.error
import res.R

/**
 * Gives a controller's handlers access to the components it was given, and moves the
 * component's web view through the moving fullscreen, one step a message: its place in the
 * component is taken by a placeholder (`fullscreenReplaceWebView`), it is shown in a fullscreen
 * dialog (`fullscreenMoveWebView`), the dialog overlay goes away (`fullscreenReplaceOverlay`), and
 * it takes its place back (`fullscreenRestoreWebView`).
 */
internal class ComponentsAccessor(dependencyContainer: DependencyContainer?) : DialogInterface {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    var components: ComponentsContract? = null
        private set

    var fullscreenState: FullscreenState = FullscreenState.Gone

    /** The component (sender name) that created the moving fullscreen. */
    var currentAction: String? = null

    /** The state the last forwarded message moved the fullscreen on from; null if it moved nothing. */
    private var movedFrom: FullscreenState? = null

    private var placeholder: View? = null

    private var dialog: WebViewDialog? = null

    private val webView: WebView? get() = components?.webView?.get()

    fun isFullscreenShowing(): Boolean = fullscreenState == FullscreenState.PresentingFullscreen

    fun update(components: ComponentsContract?) {
        this.components = components
    }

    /** The message that moves the fullscreen on from [state], and the state it moves it to. */
    private fun stepFrom(state: FullscreenState): Pair<String, FullscreenState> = when (state) {
        FullscreenState.Gone -> "fullscreenReplaceWebView" to FullscreenState.ReplacedWebView
        FullscreenState.ReplacedWebView -> "fullscreenMoveWebView" to FullscreenState.PresentingFullscreen
        FullscreenState.PresentingFullscreen -> "fullscreenReplaceOverlay" to FullscreenState.ReplacedOverlay
        FullscreenState.ReplacedOverlay -> "fullscreenRestoreWebView" to FullscreenState.Gone
    }

    fun isValidMovingMessage(message: BridgeMessage): Boolean = message.action == stepFrom(fullscreenState).first

    /** Without a fullscreen any component may create one; then only its creator moves it. */
    fun isSameComponent(sender: String?): Boolean =
        fullscreenState == FullscreenState.Gone || sender == currentAction

    /** Takes the step [message] asks for; the state moves on only if it was taken. */
    fun forwardMessage(message: BridgeMessage?) {
        movedFrom = null
        if (message == null || !isValidMovingMessage(message)) return
        val from = fullscreenState
        val moved = try {
            when (from) {
                FullscreenState.Gone -> replaceWebView()
                FullscreenState.ReplacedWebView -> moveWebView()
                FullscreenState.PresentingFullscreen -> replaceOverlay()
                FullscreenState.ReplacedOverlay -> restoreWebView()
            }
        } catch (t: Throwable) {
            error("Failed to take the moving fullscreen step ${message.action}. Error: ${t.message}")
            false
        }
        if (moved) {
            fullscreenState = stepFrom(from).second
            movedFrom = from
        }
    }

    // Each tells whether the last forwarded message moved the fullscreen on from the named state.
    fun isFullscreenGone(): Boolean = movedFrom == FullscreenState.Gone

    fun isWebViewReplaced(): Boolean = movedFrom == FullscreenState.ReplacedWebView

    fun isFullscreenPresenting(): Boolean = movedFrom == FullscreenState.PresentingFullscreen

    fun isOverlayReplaced(): Boolean = movedFrom == FullscreenState.ReplacedOverlay

    fun setHeight(height: Float) {
        val webView = webView ?: return
        webView.layoutParams?.let {
            it.height = height.toInt()
            webView.requestLayout()
        }
    }

    /** Puts [view] in [current]'s place in its parent, with its layout; false when it has none. */
    private fun takePlace(current: View, view: View): Boolean {
        val parent = current.parent as? ViewGroup ?: return false
        val index = parent.indexOfChild(current)
        parent.removeViewAt(index)
        parent.addView(view, index, current.layoutParams)
        return true
    }

    private fun replaceWebView(): Boolean {
        val webView = webView ?: return false
        val placeholder = View(webView.context)
        if (!takePlace(webView, placeholder)) return false
        this.placeholder = placeholder
        return true
    }

    private fun moveWebView(): Boolean {
        val webView = webView ?: return false
        val activity = placeholder?.getActivity() ?: return false
        val dialog = WebViewDialogFactory.createDialog(activity, R.style.Theme_AppCompat_Translucent_KlarnaInAppSDK, this)
        dialog.setCancelable(false)
        dialog.setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.showOver(activity, "MovingFullscreen")
        this.dialog = dialog
        return true
    }

    private fun replaceOverlay(): Boolean {
        val dialog = dialog ?: return false
        (webView?.parent as? ViewGroup)?.removeView(webView)
        dialog.dismiss()
        return true
    }

    private fun restoreWebView(): Boolean {
        val webView = webView ?: return false
        val placeholder = placeholder ?: return false
        if (placeholder.parent !is ViewGroup) return false
        (webView.parent as? ViewGroup)?.removeView(webView)
        takePlace(placeholder, webView)
        this.placeholder = null
        return true
    }

    /** The dialog went away: only the reference is dropped. */
    override fun cancel() {
        dialog = null
    }

    override fun dismiss() {
        dialog = null
    }
}
