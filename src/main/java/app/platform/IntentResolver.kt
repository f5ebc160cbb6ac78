/*
 * Inspects and prepares Intents aimed at other apps. It queries the package manager to judge
 * whether a handler exists, and it strips URI grant flags and checks action, category, scheme and
 * target package before launch. It also starts activities and reports the outcome through the
 * analytics delegate. The sanitizing checks return a Result that names the failed rule, while the
 * launch helpers return whether an activity was started. For apps targeting API 30 or higher, an
 * empty query counts as uncertain rather than absent, and launching may call startActivity
 * directly.
 */
package app.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import analytics.AnalyticsLoggerDelegate
import analytics.EventType
import analyticsevents.LogEventMapper
import app.utils.ExternalAppAvailability
import app.utils.failure
import bridge.payload.ExternalAppPayload
import com.selviren.mobile.sdk.activity.KlarnaRedirectLauncherActivity.DestinationType
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import logging.error
import resources.R

internal object IntentResolver {

    /**
     * Flags of 0 mean no extra match filter such as MATCH_DEFAULT_ONLY is applied.
     */
    fun queryActivities(context: Context, intent: Intent): List<ResolveInfo> {
        return context.packageManager.queryIntentActivities(intent, 0)
    }

    /**
     * Any match gives AVAILABLE. With no match, API 30+ targets get UNCERTAIN because package
     * visibility can hide installed handlers from the query; older targets get UNAVAILABLE.
     */
    fun getAvailability(context: Context, intent: Intent): ExternalAppAvailability {
        val resolveInfos = queryActivities(context, intent)

        return if (resolveInfos.isNotEmpty()) {
            ExternalAppAvailability.AVAILABLE
        } else if (context.isTargetSdk30OrAbove) {
            ExternalAppAvailability.UNCERTAIN
        } else {
            ExternalAppAvailability.UNAVAILABLE
        }
    }

    /**
     * This function sanitize an intent that is targeting a browser.
     * The security sensitive fields are cleared and the browser package
     * name is validated according to the specified type.
     */
    fun sanitizeBrowserIntent(context: Context, intent: Intent, destinationType: DestinationType): Result<Unit> {
        // Checks run in order and stop at the first failure. The grant flags are cleared first, so
        // the intent is changed even when a later check fails. An intent with no categories
        // passes, but one with categories must include BROWSABLE.
        return try {
            clearUriPermissionFlags(intent)

            intent.categories?.let { categories ->
                if (!categories.contains(Intent.CATEGORY_BROWSABLE)) {
                    return failure("Intent categories are not sanitized. Categories: $categories")
                }
            }

            if (intent.action != Intent.ACTION_VIEW) {
                return failure("Intent action is not sanitized. Action: ${intent.action}")
            }
            // Data must be present with scheme http or https. Null data or any other scheme fails.
            intent.data?.takeIf { it.scheme == "http" || it.scheme == "https" }
                ?: run {
                    return failure("Intent data scheme is not sanitized. Data: ${intent.data}")
                }

            // Custom-tab destinations must resolve to a custom tab, and BROWSER must resolve to
            // the default browser. Other destination types skip the package check.
            when (destinationType) {
                DestinationType.CUSTOM_TAB,
                DestinationType.CUSTOM_TAB_PRIVATE -> {
                    if (!CustomTabsUtil.resolvesToCustomTab(context, intent)) {
                        return failure("The custom tab package name does not match the desired package name.")
                    }
                }

                DestinationType.BROWSER -> {
                    if (!BrowserUtil.isDefaultBrowser(context, intent)) {
                        return failure("The browser package name does not match the desired package name.")
                    }
                }

                else -> Unit
            }

            Result.success(Unit)
        } catch (error: Exception) {
            // An exception thrown by any check becomes a failed Result instead of propagating.
            Result.failure(error)
        }
    }

    /**
     * Applies the same flag clearing, category rule and action rule as sanitizeBrowserIntent, but
     * with no scheme or destination check, so any URI scheme passes.
     */
    internal fun sanitizeIntent(intent: Intent): Result<Unit> {
        return try {
            clearUriPermissionFlags(intent)

            intent.categories?.let { categories ->
                if (!categories.contains(Intent.CATEGORY_BROWSABLE)) {
                    return failure("Intent categories are not sanitized. Categories: $categories")
                }
            }

            if (intent.action != Intent.ACTION_VIEW) {
                return failure("Intent action is not sanitized. Action: ${intent.action}")
            }

            Result.success(Unit)
        } catch (error: Exception) {
            Result.failure(error)
        }
    }

    /**
     * This function generate the auth redirect from the redirect scheme
     * and the application package name.
     */
    fun getAuthRedirectUri(): String? {
        return KlarnaMobileSDKCommon.application?.let { app ->
            val scheme = app.getString(R.string.authentication_redirect_url_scheme)
            val packageName = app.packageName
            "$scheme://$packageName"
        }
    }

    internal fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        // resolveActivity returns null when no matching activity is found. For API 30+ targets
        // this can also come from package visibility.
        return intent.resolveActivity(context.packageManager) != null
    }

    /**
     * Pins the VIEW intent to this app's own package, so only its activities are matched. It then
     * requires one whose class name equals targetActivityClassName and that is exported.
     */
    fun hasExportedActivity(context: Context, uri: Uri, targetActivityClassName: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage(context.packageName)
        }

        return queryActivities(context = context, intent = intent).firstOrNull { resolveInfo ->
            resolveInfo.activityInfo.name == targetActivityClassName && resolveInfo.activityInfo.exported
        } != null
    }

    internal fun clearUriPermissionFlags(intent: Intent) {
        // Intent.removeFlags exists only from API 26 (O), so on older devices the flags stay as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

    /**
     * There are three paths. API 30+ targets with useSafeStart try tryStartActivity first. API 30+
     * targets without it call startActivity with no check. Otherwise the intent starts only if
     * resolveActivity finds a handler. For example, a target of 29 always takes the last path,
     * whatever useSafeStart is.
     */
    internal fun launchExternalIntent(context: Context,
        intent: Intent,
        useSafeStart: Boolean,
        analyticsLoggerDelegate: AnalyticsLoggerDelegate?): Boolean {
        // A failed safe start falls through to the resolvability check below
        val appOpened = if (context.isTargetSdk30OrAbove && useSafeStart && tryStartActivity(
                context = context,
                intent = intent,
                analyticsLoggerDelegate = analyticsLoggerDelegate
            )
        ) {
            true
        } else if (context.isTargetSdk30OrAbove && !useSafeStart) {
            context.startActivity(intent)
            true
        } else {
            if (isIntentResolvable(context, intent)) {
                context.startActivity(intent)
                true
            } else {
                false
            }
        }

        // EXTERNAL_APP_OPENED is logged only when an activity was started, carrying the intent's
        // data string and AVAILABLE.
        if (appOpened) {
            analyticsLoggerDelegate?.log(
                LogEventMapper.fromEvent(EventType.EXTERNAL_APP_OPENED).addPayload(
                    ExternalAppPayload(
                        url = intent.dataString,
                        availability = ExternalAppAvailability.AVAILABLE
                    )
                )
            )
        }

        return appOpened
    }

    /**
     * Returns false instead of throwing. ActivityNotFoundException is logged with the intent and
     * also sent as an externalActivityNotFound analytics event; any other Throwable is only
     * logged.
     */
    fun tryStartActivity(context: Context,
        intent: Intent,
        analyticsLoggerDelegate: AnalyticsLoggerDelegate?): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (error: ActivityNotFoundException) {
            val message =
                "ActivityNotFoundException was thrown when trying to open external activity. error: ${error.message}"
            error("$message\nintent: $intent")
            analyticsLoggerDelegate?.log(
                logEvent = LogEventMapper.eventWithMessage(name = "externalActivityNotFound",
                    message = message
                )
            )
            false
        } catch (throwable: Throwable) {
            error("Failed to start an activity in safe mode. error: ${throwable.message}\nintent: $intent")
            false
        }
    }
}
