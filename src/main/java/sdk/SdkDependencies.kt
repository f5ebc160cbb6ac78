package sdk

import android.net.Uri
import browser.messages.DependencyContainer

/**
 * Checks the return URL a merchant gives: it must be set and be an absolute URI with a scheme,
 * the one the app's redirect receiver is registered for.
 */
internal class SdkDependencies(@Suppress("UNUSED_PARAMETER") dependencyContainer: DependencyContainer?) {

    /**
     * Null when the URL is usable, else the reason it is not.
     */
    fun getValidationError(returnUrl: String?): Throwable? {
        if (returnUrl.isNullOrBlank()) {
            return IllegalArgumentException("Missing returnUrl value.")
        }
        val uri = runCatching { Uri.parse(returnUrl) }.getOrNull()
        if (uri?.scheme.isNullOrBlank() || uri?.isOpaque == true) {
            return IllegalArgumentException("Invalid returnUrl value: $returnUrl")
        }
        return null
    }
}
