/*
 * Checks a possibly scheme-less URL string and hands it to the system as a VIEW intent from the
 * SDK's application context, returning whether the launch worked. openUrl runs its steps in a
 * fixed order: null check, https prefixing, the WEB_URL pattern check, Uri parsing, application
 * lookup, then startActivity. Each failed step logs and returns false, so callers only ever get a
 * Boolean. Launch failures of type ActivityNotFoundException or URISyntaxException are also sent
 * as events through the container's error reporter.
 */
package web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Patterns
import analyticsevents.LogEventMapper
import app.utils.WeakDelegate
import com.selviren.mobile.sdk.activity.a_2
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import browser.messages.DependencyContainer
import java.net.URISyntaxException
import logging.logFailure
import logging.logInfo

/**
 * Opens url in the external browser by delegating the task to the current `Application` context.
 */
internal class ExternalBrowserOpener(dependencyContainer: DependencyContainer?) {
    /**
     * Read on each report; it may be null, so every use goes through safe calls.
     */
    internal val dependencyContainer: DependencyContainer? by WeakDelegate(dependencyContainer)

    internal fun openUrl(url: String?): Boolean {
        // Return a failure for incorrect url parameter
        if (url == null) {
            logFailure("Failed to open external browser. Error: Incorrect or missing url")
            return false
        }

        // Append https scheme if no scheme is existing
        val wellFormedUrl = if (url.contains("://")) url else "https://$url"

        // Perform simple regex for URL check
        if (!Patterns.WEB_URL.matcher(wellFormedUrl).matches()) {
            logFailure("Failed to open external browser. Error: An invalid url was provided: $url")
            return false
        }

        // Construct a Uri from url and handle exceptions
        val uri: Uri = try {
            Uri.parse(wellFormedUrl)
        } catch (throwable: Throwable) {
            logFailure(
                a_2.a(
                    throwable,
                    StringBuilder("Failed to open external browser. Error: Failed to parse URL: ").append(url)
                        .append(". Exception: ")
                )
            )
            return false
        }

        // Obtain optional Application context and verify it exists
        val safeApplication = KlarnaMobileSDKCommon.application
        // Without an application context there is nothing to start the intent from.
        if (safeApplication == null) {
            logFailure("Failed to open external activity when trying to resolve url ($uri) for external browser. error: Application context is missing.")
            return false
        }

        // Construct Intent
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK is needed because the activity is started from an application context
            // rather than an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // Start Activity and handle exceptions as failures
        return try {
            safeApplication.startActivity(intent)
            // Success is logged only after startActivity returns without throwing.
            logInfo("Opened external browser for URL: $uri")
            true
        } catch (activityNotFoundException: ActivityNotFoundException) {
            val errorMessage = "ActivityNotFoundException was thrown when trying to resolve url for external browser. error: ${activityNotFoundException.message}"
            logFailure("$errorMessage\nurl: $uri")
            // Reporting is skipped when the container or its errorReporter is null; the event
            // carries the url as an extra.
            dependencyContainer?.errorReporter?.report(
                LogEventMapper.eventWithMessage("externalActivityNotFound", errorMessage)
                    .addExtraMap(mapOf("url" to uri.toString()))
            )
            false
        } catch (uriSyntaxException: URISyntaxException) {
            val errorMessage = "URISyntaxException was thrown when trying to resolve url for external browser. error: ${uriSyntaxException.message}"
            logFailure("$errorMessage\nurl: $uri")
            dependencyContainer?.errorReporter?.report(
                LogEventMapper.eventWithMessage("externalBrowserUriSyntaxException", errorMessage)
                    .addExtraMap(mapOf("url" to uri.toString()))
            )
            false
        } catch (throwable: Throwable) {
            // Any other throwable is only logged, with no event reported.
            logFailure(
                a_2.a(
                    throwable,
                    StringBuilder("Failed to open external activity when trying to resolve url (").append(uri)
                        .append(") for external browser. error: ")
                )
            )
            return false
        }
    }
}
