package app.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.ExternalAppAvailability
import bridge.payload.ExternalAppPayload
import logging.error
import java.net.URISyntaxException

/**
 * Resolves URIs to Intents and opens them in external apps.
 * Reports errors and fallback URLs to analytics.
 */
internal object UrlIntentResolver {

    @Throws(URISyntaxException::class)
    fun parseIntent(uri: String, mimeType: String?): Intent {
        val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        // Only let the intent reach activities that accept links from web content
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // The parsed URI may name a component or selector; clearing both leaves only implicit
        // resolution, narrowed by the BROWSABLE category.
        intent.component = null
        intent.selector = null
        // Removes any URI grant flags the URI carried, so the receiving app gets no read, write,
        // persistable or prefix access to this app's content URIs.
        intent.flags = intent.flags and (
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            ).inv()
        // Needed to start an activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // If mimeType is set, add it to the intent
        mimeType?.run {
            // setTypeAndNormalize would clear the data URI, so data and type are set together when
            // data exists. The let yields null only when there is no data.
            if (intent.data?.let { intent.setDataAndTypeAndNormalize(it, mimeType) } == null) {
                intent.setTypeAndNormalize(mimeType)
            }
        }
        return intent
    }

    /**
     * Resolves the availability of the external app for the given URL and optional MIME type.
     * @param urlWithProtocol The URL with protocol.
     * @param mimeType The MIME type.
     * @return The availability of the external app.
     */
    fun resolveUri(
        context: Context,
        urlWithProtocol: String,
        mimeType: String?
    ): ExternalAppAvailability =
        try {
            // Any failure to parse or resolve reports UNCERTAIN instead of throwing.
            IntentResolver.getAvailability(context, parseIntent(urlWithProtocol, mimeType))
        } catch (exception: URISyntaxException) {
            val errorMessage =
                "URISyntaxException was thrown when trying to resolve url: ${exception.message}"
            error("$errorMessage\nurl: $urlWithProtocol")
            ExternalAppAvailability.UNCERTAIN
        } catch (exception: Throwable) {
            error(
                StringBuilder("Failed to parse uri when trying to resolve url (").append(urlWithProtocol)
                        .append("). error: ").append(exception.message).toString()
            )
            ExternalAppAvailability.UNCERTAIN
        }

    /**
     * Resolves the given URL to an Intent, reports URI syntax and app-not-found errors to analytics,
     * and if the intent has a fallback URL and launching the primary intent fails, attempts to load the fallback URL in the provided WebView.
     *
     * @return true if the intent was launched or the fallback URL was loaded successfully, false otherwise.
     */
    fun handleUrl(
        context: Context,
        urlWithProtocol: String,
        mimeType: String?,
        webView: WebView?,
        appNotFoundErrorEvent: String,
        urlSyntaxErrorEvent: String,
        analyticsDelegate: AnalyticsLoggerDelegate?,
        listener: UrlResolveListener?,
    ): Boolean {
        // Only URI syntax errors go to analytics under urlSyntaxErrorEvent; other parse failures
        // are only logged. Without an intent there is no fallback URL, so both return false.
        val intent = try {
            parseIntent(urlWithProtocol, mimeType)
        } catch (exception: URISyntaxException) {
            val errorMessage =
                "URISyntaxException was thrown when trying to resolve url: ${exception.message}"
            error("$errorMessage\nurl: $urlWithProtocol")
            analyticsDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    urlSyntaxErrorEvent,
                    errorMessage
                ).addExtraMap(mapOf("url" to urlWithProtocol))
            )
            return false
        } catch (exception: Throwable) {
            error(
                StringBuilder("Failed to parse uri when trying to resolve url (").append(urlWithProtocol)
                        .append("). error: ").append(exception.message).toString()
            )
            return false
        }

        // A launch that returns false or throws falls through to the fallback URL below.
        try {
            if (IntentResolver.launchExternalIntent(
                    context,
                    intent = intent,
                    useSafeStart = false,
                    analyticsLoggerDelegate = analyticsDelegate,
                )
            ) {
                listener?.onExternalAppOpened()
                return true
            }
        } catch (exception: ActivityNotFoundException) {
            val errorMessage =
                "ActivityNotFoundException was thrown when trying to resolve url. error: ${exception.message}"
            error("$errorMessage\nurl: $urlWithProtocol")
            analyticsDelegate?.logEvent(
                LogEventMapper.eventWithMessage(
                    appNotFoundErrorEvent,
                    errorMessage
                ).addExtraMap(mapOf("url" to urlWithProtocol))
            )
        } catch (exception: Throwable) {
            error(
                StringBuilder("Failed to open external activity when trying to resolve url (").append(urlWithProtocol)
                        .append("). error: ").append(exception.message).toString()
            )
        }

        // The fallback is tried only when a WebView is given and the parsed intent carries a
        // browser_fallback_url string extra.
        if (webView != null && intent.hasExtra("browser_fallback_url")) {
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
            if (fallbackUrl != null) {
                // A URL that loadAllowedUrl rejects is logged and the method returns false.
                if (webView.loadAllowedUrl(fallbackUrl)) {
                    listener?.onFallbackUrl(fallbackUrl)
                    analyticsDelegate?.logEvent(
                        LogEventMapper.fromEvent(EventType.OPEN_EXTERNAL_APP_FALLBACK_URL)
                            .addPayload(ExternalAppPayload.Factory.create(fallbackUrl, null))
                    )
                    return true
                } else {
                    error("URL \"$fallbackUrl\" is unsafe")
                }
            }
        }
        return false
    }

    fun isSupportedUri(url: String): Boolean =
        Uri.parse(url).isSupportedScheme()

    interface UrlResolveListener {
        fun onFallbackUrl(url: String)
        fun onExternalAppOpened()
    }
}
