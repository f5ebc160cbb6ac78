/*
 * Context extensions that read night mode and the app's target SDK and fetch colors, fonts and
 * drawables. They also hand URIs to UrlIntentResolver to check availability or open them.
 */
package app.platform

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.webkit.WebView
import analytics.AnalyticsLoggerDelegate
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.utils.ExternalAppAvailability
import androidx.core.content.res.ResourcesCompat
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps only the night bits of uiMode. For example, 0x21 (normal type, night yes) masked with 0x30
 * gives 0x20, which isDarkMode compares with UI_MODE_NIGHT_YES.
 */
internal val Context.uiMode: Int get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

internal val Context.isDarkMode: Boolean get() = uiMode == Configuration.UI_MODE_NIGHT_YES

/**
 * Reads the target SDK declared in the app's ApplicationInfo, not the SDK of the running device.
 */
internal val Context.targetSdkVersion: Int get() = applicationInfo.targetSdkVersion

/**
 * True when the target is API 30 (R) or higher, the level from which package-visibility limits
 * apply to intent queries.
 */
internal val Context.isTargetSdk30OrAbove: Boolean get() = targetSdkVersion >= Build.VERSION_CODES.R

/**
 * Null unless this Context is itself a LifecycleOwner, such as a ComponentActivity. An application
 * context gives null.
 */
internal val Context.lifecycleScope: CoroutineScope? get() = (this as? LifecycleOwner)?.lifecycleScope

internal fun Context.getColorCompat(@ColorRes resId: Int) = resources.getColor(resId)

/**
 * Uses ResourcesCompat so font resources also load below API 26.
 */
internal fun Context.getTypefaceCompat(@FontRes resId: Int): Typeface? {
    return ResourcesCompat.getFont(this, resId)
}

internal fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? {
    return AppCompatResources.getDrawable(this, resId)
}

/**
 * Delegates to UrlIntentResolver.resolveUri. mimeType defaults to null.
 */
internal fun Context.getUriAvailability(uriString: String,
    mimeType: String? = null): ExternalAppAvailability {
    return UrlIntentResolver.resolveUri(this, uriString, mimeType)
}

/**
 * Forwards every argument to UrlIntentResolver.handleUrl, passing the two error strings as
 * appNotFoundErrorEvent and urlSyntaxErrorEvent, and returns its Boolean unchanged.
 */
internal fun Context.openUriWithFallbacks(uriString: String,
    mimeType: String?,
    webView: WebView?,
    appNotFoundError: String,
    uriSyntaxError: String,
    analyticsLoggerDelegate: AnalyticsLoggerDelegate?,
    listener: UrlIntentResolver.UrlResolveListener? = null): Boolean {
    return UrlIntentResolver.handleUrl(
        context = this,
        urlWithProtocol = uriString,
        mimeType = mimeType,
        webView = webView,
        appNotFoundErrorEvent = appNotFoundError,
        urlSyntaxErrorEvent = uriSyntaxError,
        analyticsDelegate = analyticsLoggerDelegate,
        listener = listener
    )
}
