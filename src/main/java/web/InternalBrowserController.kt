package web

import action.ActionMessageListener
import android.content.Intent
import app.utils.WeakDelegate
import app.utils.failure
import browser.messages.CloseInternalBrowserResponse
import browser.messages.CloseType
import browser.messages.DependencyContainer
import core.CoreHandler
import internalbrowser.InternalBrowserActionMessenger
import internalbrowser.InternalBrowserHandler

/**
 * Opens the internal browser's screen for the page that asks, and closes it when that page asks or
 * when the browser reaches one of its hide-on URLs; the page is told why through
 * onCloseInternalBrowser.
 */
internal class InternalBrowserController(dependencyContainer: DependencyContainer?) : CoreHandler,
    InternalBrowserObservable.Observer {

    private val dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    private var onClose: ((Result<CloseInternalBrowserResponse>, CloseType) -> Unit)? = null

    fun showInternalBrowser(
        url: String,
        hideOnUrls: String?,
        source: String,
        onCloseInternalBrowser: (Result<CloseInternalBrowserResponse>, CloseType) -> Unit
    ): Result<Unit> {
        if (InternalBrowserActivity.current?.get() != null) {
            return failure("Internal browser is already showing.")
        }
        val context = dependencyContainer?.hostContext?.context
            ?: return failure("Failed to find a context to open the internal browser.")
        onClose = onCloseInternalBrowser
        InternalBrowserObservable.instance.setObserver(this)
        context.startActivity(
            Intent(context, InternalBrowserActivity::class.java)
                .putExtra(InternalBrowserActivity.EXTRA_URL, url)
                .putExtra(InternalBrowserActivity.EXTRA_HIDE_ON_URLS, hideOnUrls)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        return Result.success(Unit)
    }

    fun hideInternalBrowser(source: String): Result<CloseInternalBrowserResponse> {
        val result = close(source)
        onClose?.invoke(result, CloseType.SOURCE)
        if (result.isSuccess) onClose = null
        return result
    }

    override fun onUrlEvent(type: String, url: String) {
        val result = close(type)
        onClose?.invoke(result, CloseType.HIDE_ON_URL)
        onClose = null
    }

    private fun close(cause: String): Result<CloseInternalBrowserResponse> {
        val activity = InternalBrowserActivity.current?.get()
            ?: return failure("Internal browser is not showing.")
        activity.finish()
        InternalBrowserObservable.instance.setObserver(null)
        return Result.success(CloseInternalBrowserResponse(cause))
    }

    override fun createMessageHandler(): ActionMessageListener =
        InternalBrowserActionMessenger(
            InternalBrowserHandler(this, dependencyContainer?.analyticsLoggerDelegate),
            dependencyContainer?.analyticsLoggerDelegate
        )
}
