/*
 * Builds the list of feature names the native side advertises. It always has six fixed names and
 * adds "authentication-browser" only when the registered application has custom tabs and an
 * exported redirect receiver activity that matches the authentication redirect URI.
 */
package app.core

import android.content.Context
import android.net.Uri
import app.platform.CustomTabsUtil
import app.platform.IntentResolver
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

internal object FeatureFlags {
    fun getRequiredFeatures(): List<String> {
        // A mutable list, so the optional feature can be appended after the six base entries.
        val features = mutableListOf(
            "experiments",
            "api-features",
            "application-foreground",
            "sdk-version-fix",
            "sandboxed-internal-browser",
            "content-sharing",
        )

        // This is re-evaluated on every call because nothing is cached.
        if (isIxraVexSupported()) {
            features.add("authentication-browser")
        }
        return features
    }

    fun isIxraVexSupported(): Boolean {
        // With no application registered, neither check can run, so the feature is reported as
        // unsupported.
        val applicationContext = KlarnaMobileSDKCommon.application ?: return false
        // The && short-circuits, so the redirect lookup runs only when custom tabs are available.
        return CustomTabsUtil.hasCustomTabs(applicationContext) && isAuthenticationRedirectAvailable(
            applicationContext
        )
    }

    /**
     * Checks the authentication redirect URI against the redirect receiver activity.
     * @return false if the check fails or throws
     */
    private fun isAuthenticationRedirectAvailable(context: Context): Boolean {
        // Any Throwable from parsing the URI or resolving the activity yields false, so the caller
        // gets the base list instead of an exception.
        return try {
            val uri = Uri.parse(IntentResolver.getAuthRedirectUri())
            val className = "com.selviren.mobile.sdk.activity.KlarnaAuthenticationRedirectReceiverActivity"
            IntentResolver.hasExportedActivity(context, uri, className)
        } catch (_: Throwable) {
            false
        }
    }
}
