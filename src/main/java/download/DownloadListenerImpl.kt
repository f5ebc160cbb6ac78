package download

import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import android.webkit.WebView
import app.utils.WeakDelegate
import browser.messages.DependencyContainer
import logging.error

/**
 * Hands a file the page downloads to the app that views it (with [showChooser], through the
 * system's chooser).
 */
internal class DownloadListenerImpl(
    dependencyContainer: DependencyContainer?,
    webView: WebView,
    private val showChooser: Boolean
) : DownloadListener {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    private val webView: WebView? by WeakDelegate(webView)

    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val context = webView?.context ?: return
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), mimetype).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(if (showChooser) Intent.createChooser(view, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else view)
        } catch (e: Exception) {
            error("Failed to open download $url. Error: ${e.message}")
        }
    }
}
