/*
 * Shows a web view in a dialog over the host activity, either full screen or as a sliding top or
 * bottom panel, and keeps that web view's lifetime in step with the dialog. loadUrl builds and
 * registers a fresh web view when no dialog is showing, and showFullscreen then puts that web view
 * into a new dialog. Later calls find the web view again through webViewId in WebViewRegistry, and
 * dismissDialog closes the dialog and tears the web view down. Each public operation reports its
 * start and its Result through the on*Started and on*Finished calls, so failures are logged and
 * tracked and never thrown.
 */
package fullscreen

import action.ActionMessageListener
import analyticsevents.LogEventMapper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import client.WrapperWebChromeClient
import client.WrapperWebViewClient
import com.selviren.mobile.sdk.core.ui.dialog.webview.WebViewDialog
import com.selviren.mobile.sdk.core.webview.KlarnaWebView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import core.CoreHandler
import app.core.MainController
import browser.messages.DependencyContainer
import dialogs.WebViewDialogFactory
import download.DownloadListenerImpl
import lifecycle.DialogLifecycleCallback
import logging.error
import logging.verbose
import bridge.message.BridgeMessage
import natives.models.SDKWebViewType
import app.fullscreen.FullscreenHandler
import app.fullscreen.FullscreenMessageHandler
import bridge.payload.WebViewPayload
import app.platform.getActivity
import app.platform.loadAllowedUrl
import res.R
import app.utils.RandomUtil
import app.utils.WeakDelegate
import app.utils.failure
import view.role.ActionSourceRole
import view.role.WebViewRegistry
import view.role.WebViewWrapper
import view.role.WrapperManager
import java.lang.ref.WeakReference
import java.net.URI
import java.net.URLEncoder

/**
 * Passed to the dialog factory as its DialogInterface and exposed to the bridge through
 * createMessageHandler as a CoreHandler.
 */
internal class SeparateFullscreen(
    private val nativeFunctionsController: MainController,
    dependencyContainer: DependencyContainer?
) : DialogInterface, CoreHandler {
    /**
     * Registry id of the current fullscreen web view. It is set by registerWebView and cleared by
     * destroyWebView, and every wrapper lookup goes through it.
     */
    private var webViewId: Int? = null
    /**
     * Read through WeakDelegate, so every use has to allow for null; a null container means there
     * is no parent context and no clients can be configured.
     */
    internal val dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    /**
     * Last dialog passed to setDialog. It is the only dialog that isDialogShowing and
     * dismissDialog ever look at.
     */
    private var dialog: WebViewDialog? = null

    /**
     * Takes care of any dialog lifecycle updates.
     */
    private var dialogCallback: DialogLifecycleCallback? = null

    /**
     * Checks run in a fixed order: parent context, then the no-second-fullscreen rule, then
     * wrapper and web view, so loadUrl must have created the web view first. Every exit goes
     * through fail or the success branch, so onShowFinished runs exactly once per call.
     */
    fun showFullscreen(fullscreenConfiguration: FullscreenConfiguration): Result<Unit> {
        onShowStarted(this)

        // Local helper that logs the message, reports the failure to onShowFinished and returns
        // it, so each early return stays one line.
        fun fail(message: String): Result<Unit> {
            error(message)
            return failure<Unit>(message).also { result -> onShowFinished(this, result) }
        }

        // 1. Resolve the parent context and the web view
        val parentContext = getParentContext() ?: return fail("Failed to show separate fullscreen. Error: Missing parent context.")
        // Only one fullscreen may show at a time, whether it is tracked by the controller's
        // components or by this instance's own dialog. The rejection is reported on its own before
        // the usual failure.
        if (nativeFunctionsController.componentsAccessor.isFullscreenShowing() || isDialogShowing()) {
            val message = "Failed to show separate fullscreen. Error: Tried to show while another one is already showing"
            onShowRejected(this, message)
            return fail(message)
        }

        val wrapper = getWebViewWrapper() ?: return fail("Failed to show separate fullscreen. Error: Missing WebView wrapper")

        val webView = wrapper.getWebView() ?: return fail("Failed to show separate fullscreen. Error: Missing WebView")

        // 2. Create the dialog for the given activity
        return try {
            // The activity comes from the web view, not the parent context. When no activity is
            // found, any stored dialog and its callback are dropped before failing.
            val activity = webView.getActivity()
            if (activity == null) {
                setDialog(null)
                return fail("Failed to show separate fullscreen for URL: ${webView.url}. Error: Couldn't find the activity.")
            }

            // For example, a background equal to FullscreenBackground.Transparent.value selects
            // the translucent theme. Darken, null or any unknown string falls back to the
            // half-translucent one.
            val theme = resolveTheme(fullscreenConfiguration.background)

            val dialog = createDialog(
                activity,
                theme,
                webView,
                parentContext,
                fullscreenConfiguration
            )

            // Shows the dialog only if one is not already showing over this activity under the
            // same tag.
            if (!dialog.isShowingOver(activity, "MovingFullscreen")) {
                dialog.showOver(activity, "MovingFullscreen")
            }

            setDialog(dialog)
            verbose("Showed separate fullscreen with URL: ${webView.url}")
            Result.success(Unit).also { result -> onShowFinished(this, result) }
        } catch (throwable: Throwable) {
            // Any exception from dialog creation or showing ends up here and is tracked with the
            // configuration before the common failure path runs.
            val message = "Failed to show separate fullscreen. Error: ${throwable.message}"

            trackShowError(this, message, fullscreenConfiguration)
            fail(message)
        }
    }

    /**
     * Maps the configuration's background string to a dialog theme resource. Only Transparent gets
     * the fully translucent style.
     */
    private fun resolveTheme(theme: String?): Int = when (theme) {
        FullscreenBackground.Transparent.value -> R.style.Theme_AppCompat_Translucent_KlarnaInAppSDK
        FullscreenBackground.Darken.value -> R.style.Theme_AppCompat_HalfTranslucent_KlarnaInAppSDK
        else -> R.style.Theme_AppCompat_HalfTranslucent_KlarnaInAppSDK
    }

    private fun getParentContext(): Context? = dependencyContainer?.hostContext?.context

    /**
     * Content is not built here. It is built lazily in the lifecycle callback's onCreate, once the
     * dialog actually creates its window.
     */
    private fun createDialog(
        activity: Activity,
        fullScreenTheme: Int,
        webView: WebView,
        parentContext: Context,
        fullscreenConfiguration: FullscreenConfiguration
    ): WebViewDialog {
        // Builds the content once in onCreate, from the web view and configuration captured by
        // this closure.
        val callback = object : DialogLifecycleCallback {
            override fun onCreate(dialog: Dialog, savedInstanceState: Bundle?) {
                // A transparent web view background lets the backdrop and the theme's dim show
                // around content that does not fill the page.
                webView.setBackgroundColor(Color.TRANSPARENT)

                dialog.setContentView(createLayout(parentContext, webView, fullscreenConfiguration))
                // The back key is consumed and sent to the page as a bridge event instead of
                // closing the dialog. Together with setCancelable(false), this means closing
                // always goes through dismissDialog.
                dialog.setOnKeyListener { _, keyCode, _ ->
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            sendBackButtonEvent()
                            true
                        }
                        else -> false
                    }
                }

                dialog.setOnShowListener {
                    // Top and bottom panels slide in from off screen once the dialog is visible;
                    // Full placement appears without animation.
                    if (fullscreenConfiguration.placement != FullscreenPlacement.Full.value) {
                        animateWebView(fullscreenConfiguration.placement, false, fullscreenConfiguration.height)
                    }
                }

                // The callback is not needed anymore.
                dialogCallback = null
            }
        }
        // Kept from creation until onCreate runs or setDialog(null) clears it.
        dialogCallback = callback

        val dialog = WebViewDialogFactory.createDialog(activity, fullScreenTheme, this)
        dialog.setCancelable(false)
        dialog.setLifecycleCallback(callback)

        return dialog
    }

    /**
     * Consumes move events on the web view so that it can't be scrolled.
     */
    private fun blockTouchMove(webView: WebView) {
        // Returning true only for ACTION_MOVE consumes drags so the page cannot scroll, while down
        // and up events still reach the web view and taps keep working.
        webView.setOnTouchListener { _, motionEvent ->
            motionEvent.action == MotionEvent.ACTION_MOVE
        }
    }

    /**
     * Builds the dialog content: a full-size RelativeLayout holding a backdrop with the web view
     * on top.
     */
    fun createLayout(
        context: Context,
        webView: WebView,
        fullscreenConfiguration: FullscreenConfiguration
    ): RelativeLayout {
        // Only an explicit false blocks scrolling; null leaves it enabled.
        if (fullscreenConfiguration.scrollEnabled == false) {
            blockTouchMove(webView)
        }

        webView.layoutParams = createLayoutParams(webView, fullscreenConfiguration)

        (webView.parent as? ViewGroup)?.removeAllViews()

        val layout = RelativeLayout(context)
        layout.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        // Set the backdrop
        val backdrop = createBackdropView(context, fullscreenConfiguration)
        // The backdrop is added first so it lies behind the web view and only catches touches
        // outside it.
        layout.addView(backdrop)

        layout.addView(webView)

        // Pads the layout by the system bar insets so the web view avoids the status and
        // navigation bars. Returning CONSUMED stops the insets from reaching the children.
        ViewCompat.setOnApplyWindowInsetsListener(layout) { view: View, insets: WindowInsetsCompat ->
            val padding = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom)
            WindowInsetsCompat.CONSUMED
        }

        return layout
    }

    /**
     * Full placement always fills the height. Other placements use the configured height in
     * pixels, truncated by toInt, for example 420.8f gives 420, and fill the height when none is
     * given.
     */
    private fun createLayoutParams(
        webView: WebView,
        fullscreenConfiguration: FullscreenConfiguration
    ): RelativeLayout.LayoutParams {
        val height = when {
            fullscreenConfiguration.placement == FullscreenPlacement.Full.value -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> fullscreenConfiguration.height?.toInt() ?: ViewGroup.LayoutParams.MATCH_PARENT
        }

        val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, height)

        when {
            // Bottom and Top pin the panel to the matching edge; these are the two placements
            // animateWebView slides.
            fullscreenConfiguration.placement == FullscreenPlacement.Bottom.value -> layoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_BOTTOM
            )

            fullscreenConfiguration.placement == FullscreenPlacement.Top.value -> layoutParams.addRule(
                RelativeLayout.ALIGN_PARENT_TOP
            )

            else -> webView.translationY = 0f
        }

        return layoutParams
    }

    fun createBackdropView(parentContext: Context, fullscreenConfiguration: FullscreenConfiguration): View {
        val view = View(parentContext)
        view.layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)

        // Only an explicit true makes the backdrop dismiss on tap; otherwise it has no click
        // listener.
        if (fullscreenConfiguration.dismissOnBackdropClick == true) {
            view.setOnClickListener { v ->
                if (v.id == view.id) {
                    // animateIn=true slides the panel off screen and dismisses the dialog when the
                    // animation ends. For Full placement it dismisses right away.
                    animateWebView(
                        fullscreenConfiguration.placement,
                        true,
                        fullscreenConfiguration.height
                    )
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        return view
    }

    /**
     * Closes the dialog and destroys its web view. When there is no stored dialog, the failure is
     * reported without onDismissStarted having run.
     */
    fun dismissDialog(): Result<Unit> {
        val dialog = dialog ?: run {
            val message = "Failed to hide separate fullscreen. Error: Missing dialog."
            trackError(this, LogEventMapper.eventWithMessage("failedToHideSeparateFullscreen", message))
            error(message)
            return failure<Unit>(message).also { result -> onDismissFinished(this, result) }
        }

        onDismissStarted(this)

        val result: Result<Unit> = try {
            // The dialog is dismissed before the web view is destroyed. If dismiss throws, the web
            // view is left in place and only the failure is reported.
            dialog.dismiss()
            destroyWebView()
            Result.success(Unit)
        } catch (throwable: Throwable) {
            val message = throwable.message ?: "Failed to dismiss the separate fullscreen dialog"

            trackError(this, LogEventMapper.eventWithMessage("failedToHideSeparateFullscreen", message))
            error(message)

            failure(message)
        }
        onDismissFinished(this, result)
        return result
    }

    /**
     * Replaces the web view's layout params with MATCH_PARENT width and the given height, for
     * example 320.5f gives 320 px. onHeightChangeFinished runs once on every path.
     */
    fun setFullscreenHeight(height: Float): Result<Unit> {
        onHeightChangeStarted(this)

        val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, height.toInt())

        val wrapper = getWebViewWrapper() ?: run {
            val message = "Failed to change height in separate fullscreen. Error: Missing webView wrapper"

            error(message)
            return failure<Unit>(message).also { result -> onHeightChangeFinished(this, result) }
        }
        val webView = wrapper.getWebView() ?: run {
            val message = "Failed to change height in separate fullscreen. Error: Missing webView"

            error(message)
            return failure<Unit>(message).also { result -> onHeightChangeFinished(this, result) }
        }
        webView.layoutParams = layoutParams

        verbose("Changed height in separate fullscreen to: $height")
        return Result.success(Unit).also { result -> onHeightChangeFinished(this, result) }
    }

    /**
     * cancel and dismiss from DialogInterface only forget the stored dialog and its callback; they
     * do not close any window themselves.
     */
    override fun cancel() {
        setDialog(null)
    }

    override fun dismiss() {
        setDialog(null)
    }

    /**
     * Whenever the dialog is cleared, dialogCallback is cleared with it, so a stale callback never
     * outlives its dialog.
     */
    private fun setDialog(dialog: WebViewDialog?) {
        this.dialog = dialog
        // Clearing the dialog also clears its callback
        if (this.dialog == null) {
            this.dialogCallback = null
        }
    }

    /**
     * The chrome client gets closeWindow as its close delegate, so a page closing its own window
     * dismisses this fullscreen.
     */
    fun attachClients(webViewWrapper: WebViewWrapper, webView: WebView) {
        webView.webViewClient = createWebViewClient(webViewWrapper)
        webView.webChromeClient = createChromeClient(::closeWindow)
    }

    fun createWebViewClient(webViewWrapper: WebViewWrapper): WrapperWebViewClient {
        return WrapperWebViewClient(dependencyContainer, webViewWrapper)
    }

    fun createChromeClient(onCloseWindowDelegate: () -> Unit): WrapperWebChromeClient {
        return WrapperWebChromeClient(dependencyContainer, onCloseWindowDelegate)
    }

    /**
     * Builds a new web view in the parent context and registers it with the controller's
     * WrapperManager under the FULLSCREEN role. It then attaches clients and stores the registry
     * id through registerWebView.
     */
    private fun createWebView() {
        val parentContext = getParentContext() ?: return error("Missing parent context to create separate fullscreen dialog from")

        val webView: WebView = KlarnaWebView(parentContext, dependencyContainer?.componentApi?.integration)
        webView.setDownloadListener(DownloadListenerImpl(dependencyContainer, webView, false))

        // Failures while wrapping the web view are ignored.
        runCatching {
            val state = nativeFunctionsController.webViewStateRef.get() as WrapperManager?
            val wrapper = state?.addWebView(webView, ActionSourceRole.FULLSCREEN)
            if (wrapper == null) {
                error("Missing WebView wrapper to create separate fullscreen dialog from")
            } else {
                attachClients(wrapper, webView)
                registerWebView(wrapper, WebViewRegistry.registry.register(wrapper))
            }
        }
    }

    /**
     * Tear-down order: block the wrapper, remove it from the manager and registry, detach the web
     * view, then destroy it. webViewId is cleared only if all of these steps succeed.
     */
    private fun destroyWebView() {
        val wrapper = getWebViewWrapper() ?: return

        runCatching {
            wrapper.isBlocked = true
            (nativeFunctionsController.webViewStateRef.get() as WrapperManager?)?.removeWrapper(wrapper)
            WebViewRegistry.registry.unregister(webViewId)

            val webView = wrapper.getWebView()

            (webView?.parent as? ViewGroup)?.removeView(webView)
            webView?.removeAllViews()
            webView?.destroy()

            webViewId = null
        }.onFailure { throwable: Throwable ->
            error("Failed to destroy fullscreen web view. Error: ${throwable.message}")
        }
    }

    /**
     * False when no dialog has been stored.
     */
    fun isDialogShowing(): Boolean = dialog?.isShowing() ?: false

    /**
     * Slides the web view vertically over 250 ms. Offsets are height, or 500 when height is null,
     * and are made negative for Top. For example Top with height 300 slides in from -300 to 0, and
     * with animateIn=true it slides out from 0 to -300 and then dismisses. Bottom with no height
     * slides in from 500 to 0.
     */
    fun animateWebView(position: String?, animateIn: Boolean, height: Float?) {
        try {
            val wrapper = getWebViewWrapper()
            val webView = wrapper?.getWebView()

            var yStart = height ?: 500f
            var yEnd = 0f

            // Top placement moves from above the screen
            if (position == FullscreenPlacement.Top.value) {
                yStart *= -1f
            }

            if (animateIn) {
                // With animateIn set, the start and end points swap, so the panel leaves the
                // screen instead of entering it.
                yEnd = yStart
                yStart = 0f

                if (position == FullscreenPlacement.Full.value) {
                    dismissDialog()
                    return
                }
            }

            val animator = ObjectAnimator.ofFloat(webView, "translationY", yStart, yEnd).apply {
                duration = 250
            }

            animator.start()

            // Only the animation that leaves the screen gets the listener that dismisses the
            // dialog when it ends.
            if (animateIn) {
                animator.addListener(animationEndListener)
            }
        } catch (t: Throwable) {
            val message = "Failed to animate web view to position $position in separate fullscreen. Error: ${t.message}"

            error(message)
            trackError(this, LogEventMapper.eventWithMessage("failedToAnimateSeparateFullscreen", message))
        }
    }

    /**
     * While a dialog is showing, the same web view navigates to the new page. Otherwise a fresh
     * web view replaces any old one before loading. onLoadUrlFinished receives the original input,
     * not the rewritten URL.
     */
    fun loadUrl(inputUrl: String): Result<Unit> {
        onLoadUrlStarted(this, inputUrl)

        var url = inputUrl

        // 1. Create WebView if dialog isn't showing otherwise load url in the same WebView
        if (!isDialogShowing()) {
            destroyWebView()
            createWebView()
        }

        // 2. If the endpoint starts with // or ends with .pdf we have to do some extra work.
        if (url.endsWith(".pdf")) {
            val pdfLoaderUrl = "https://docs.google.com/viewerng/viewer?url="
            url = "$pdfLoaderUrl${URLEncoder.encode(url, "UTF-8")}&embedded=true"
        } else if (inputUrl.startsWith("//")) {
            url = "https:$inputUrl"
        }

        val wrapper = getWebViewWrapper() ?: run {
            val message = "Failed to load URL in separate fullscreen for fullscreen web view id $webViewId, url: $url. Error: Missing WebView Wrapper"

            error(message)
            trackError(this, LogEventMapper.eventWithMessage("failedToLoadSeparateFullscreenUrl", "Failed to load url because there is no wrapper for fullscreen web view id $webViewId, url: $url").addExtraPair("url" to url))

            return failure<Unit>(message).also { result -> onLoadUrlFinished(this, inputUrl, result) }
        }

        val result: Result<Unit> = try {
            val webView = wrapper.getWebView()

            if (webView == null) {
                val message = "Failed to load URL: $url in separate fullscreen. Error: Missing WebView"

                error(message)
                failure(message)
            } else {
                // A malformed URL makes the URI constructor throw, and the catch below turns that
                // into a tracked failure.
                val uri = URI(url)
                val parsedUrl = uri.toString()

                // Loads the URL only if it is considered safe.
                val success = webView.loadAllowedUrl(parsedUrl)
                // Clears the back/forward history, whether or not loadAllowedUrl accepted the URL.
                webView.clearHistory()

                if (success) {
                    verbose("Loaded URL: $uri in separate fullscreen")
                    Result.success(Unit)
                } else {
                    val message = "Failed to load URL in separate fullscreen for fullscreen web view id $webViewId, url: $url. Error: URL is unsafe"

                    error(message)
                    trackError(this, LogEventMapper.eventWithMessage("separateFullscreenRejectedUnsecureUrl", message).addExtraPair("url" to url).addPayload(WebViewPayload.create(webView, SDKWebViewType.SEPARATE_FULLSCREEN)))

                    failure(message)
                }
            }
        } catch (throwable: Throwable) {
            val message = "Failed to load URL in separate fullscreen for fullscreen web view id $webViewId, url: $url. Error: ${throwable.message}"

            error(message)
            trackError(this, LogEventMapper.eventWithMessage("failedToLoadSeparateFullscreenUrl", message).addExtraPair("url" to url))

            failure(message)
        }
        onLoadUrlFinished(this, inputUrl, result)
        return result
    }

    /**
     * Scrolls the web view to the absolute position (left, top).
     */
    fun focusScroll(top: Int, left: Int, with: Int, height: Int, animated: Boolean) {
        val wrapper = getWebViewWrapper() ?: return error("Failed to focus scrolling in separate fullscreen. Error: Missing WebView wrapper")

        val webView = wrapper.getWebView() ?: return error("Failed to focus scrolling in separate fullscreen. Error: Missing WebView")

        webView.scrollTo(left, top)

        verbose("Focused scrolling in separate fullscreen to top: $top, left: $left, width: $with, height: $height, animated: $animated")
    }

    /**
     * Connects bridge actions to this instance through FullscreenHandler, sharing the container's
     * analytics logger.
     */
    override fun createMessageHandler(): ActionMessageListener {
        return FullscreenMessageHandler(
            FullscreenHandler(this, dependencyContainer?.analyticsLoggerDelegate),
            dependencyContainer?.analyticsLoggerDelegate
        )
    }

    /**
     * Sends a back button event to all targets through the message bridge.
     */
    fun sendBackButtonEvent() {
        // Message id is the first 7 hex characters of a random UUID with its dashes removed.
        val uniqueId = RandomUtil.randomUuid().toString().replace("-", "").subSequence(0..6).toString()
        val message =
            BridgeMessage(
                action = "backButtonPressed",
                sender = nativeFunctionsController.nativeName,
                receiver = "*",
                messageId = uniqueId,
                params = emptyMap()
            )

        nativeFunctionsController.sendMessage(message)
    }

    /**
     * Close delegate handed to the chrome client in attachClients.
     */
    internal fun closeWindow() {
        dismissDialog()
    }

    /**
     * The controller's holder keeps only a WeakReference to the wrapper, while webViewId keeps the
     * registry id that later lookups use.
     */
    private fun registerWebView(wrapper: WebViewWrapper, id: Int) {
        nativeFunctionsController.fullscreenWebViewHolder.wrapperRef = WeakReference(wrapper)
        webViewId = id
    }

    /**
     * Null until createWebView registers a web view, and again after destroyWebView succeeds.
     */
    fun getWebViewWrapper(): WebViewWrapper? {
        return webViewId?.let { WebViewRegistry.registry.find(it) }
    }

    /**
     * Attached only to animations that leave the screen, so the dialog closes once the panel is
     * out of view.
     */
    private val animationEndListener = object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            dismissDialog()
        }
    }
}
