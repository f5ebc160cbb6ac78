package web

import android.content.Intent
import android.net.Uri
import app.platform.IntentResolver
import app.utils.WeakDelegate
import browser.messages.DependencyContainer

/**
 * What a controller's pages open outside the app.
 */
internal class DefaultSessionStorage(dependencyContainer: DependencyContainer?) {
    private val dependencyContainer by WeakDelegate(dependencyContainer)

    /**
     * Opens [url] in the device's browser.
     *
     * @return false if there is no URL, no context or no app that opens it
     */
    fun openUrl(url: String?): Boolean {
        val context = dependencyContainer?.context ?: return false
        if (url.isNullOrBlank()) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return IntentResolver.tryStartActivity(context, intent, dependencyContainer?.analyticsLoggerDelegate)
    }
}
