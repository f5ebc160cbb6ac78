package app.platform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import logging.error

internal object BrowserUtil {

    /**
     * Obtain an intent to be used for getting list of intent handlers that
     * can resolve url intents
     *
     * @return intent for browser
     */
    fun createBrowseIntent(): Intent {
        // An http URI with an empty scheme-specific part matches activities that handle the http
        // scheme in general, not one particular site.
        return Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))
    }

    /**
     * Obtain a browsable view intent for the given URI
     *
     * @param uri URI to browse
     * @return intent for browser
     */
    fun createViewIntent(uri: Uri): Intent {
        return Intent().apply {
            action = Intent.ACTION_VIEW
            addCategory(Intent.CATEGORY_BROWSABLE)
            data = uri
        }
    }

    /**
     * Returns list of activities that can handle 'http://' and 'https://'
     * according to the [PackageManager] of the application.
     *
     * @param context used for retrieving package manager
     * @return list of [ResolveInfo], empty if querying the activities fails,
     * `null` if the package manager can't be obtained.
     */
    fun getBrowserPackages(context: Context): List<ResolveInfo>? {
        // Two levels of failure. Failing to get the package manager gives null, while a failing
        // query gives an empty list, so callers can tell them apart.
        return try {
            val packageManager = context.packageManager
            try {
                // GET_RESOLVED_FILTER fills ResolveInfo.filter, which isBrowserResolveInfo needs;
                // without it every entry would be rejected. MATCH_ALL asks the package manager not
                // to filter the results.
                packageManager.queryIntentActivities(
                    createBrowseIntent(),
                    PackageManager.MATCH_ALL or PackageManager.GET_RESOLVED_FILTER
                ).filter { isBrowserResolveInfo(it) }
            } catch (e: Throwable) {
                error("BrowserUtil: Failed to resolve browser packages. Error: ${e.message}")
                emptyList()
            }
        } catch (e: Throwable) {
            error("BrowserUtil: Failed to get all browsers. Error: ${e.message}")
            null
        }
    }

    /**
     * Checks if the given [Intent] resolves to the default browser.
     *
     * @param context used for retrieving package manager
     * @param intent intent to check against the default browser
     *
     * @return true if both the given intent and the default browser
     * resolve to the same package. false if any package cannot be resolved.
     */
    fun isDefaultBrowser(context: Context, intent: Intent): Boolean {
        val defaultPackage = intent.resolveActivity(context.packageManager)
        // A failure resolving the system browser is treated like having no default browser, which
        // makes the result false.
        val systemDefaultPackage = try {
            createBrowseIntent().resolveActivity(context.packageManager)
        } catch (e: Throwable) {
            null
        }

        // Cannot resolve default mobile browser package or default package for given intent
        if (systemDefaultPackage?.packageName.isNullOrEmpty()) {
            return false
        }

        // Compare two packages
        return defaultPackage?.packageName == systemDefaultPackage?.packageName
    }

    /**
     * Checks if package supports custom tabs
     *
     * @param packageManager the package manager to check
     * @param packageName the name of the package to check
     * @return whether given package supports custom tabs protocol
     */
    fun supportsCustomTabs(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            // A package supports Custom Tabs when it exposes a service for this action. Any
            // failure is reported as no support.
            val serviceIntent =
                Intent()
                    .setAction("android.support.customtabs.action.CustomTabsService")
                    .setPackage(packageName)
            val resolveInfo = packageManager.resolveService(
                serviceIntent,
                0,
            )
            resolveInfo != null
        } catch (e: Throwable) {
            error("BrowserUtil: Failed to check if package $packageName supports custom tabs. Error: ${e.message}")
            false
        }
    }

    /**
     * Filters intent resolvers.
     *
     * @return whether the given [ResolveInfo] could be used for opening
     * 'http' and 'https' schemes and is not a custom intent resolver like
     * something coming from an app.
     */
    fun isBrowserResolveInfo(resolveInfo: ResolveInfo): Boolean {
        val filter = resolveInfo.filter

        if (filter != null &&
            filter.hasAction(Intent.ACTION_VIEW) &&
            filter.hasCategory(Intent.CATEGORY_BROWSABLE) &&
            filter.schemesIterator() != null
        ) {

            // Filters that declare authorities are bound to specific hosts, so they don't count as
            // general browsers.
            if (filter.authoritiesIterator() != null) {
                return false
            }
        } else {
            return false
        }

        // Both http and https must be listed, so a filter with only http is rejected. The loop
        // returns as soon as both have been seen.
        var hasHttp = false;
        var hasHttps = false;

        val iterator = resolveInfo.filter.schemesIterator()
        while (iterator.hasNext()) {
            val scheme = iterator.next()
            hasHttp = hasHttp || scheme == "http"
            hasHttps = hasHttps || scheme == "https"

            if (hasHttp && hasHttps) {
                return true
            }
        }

        return false
    }

    /**
     * Checks if system has browser that can resolve 'http://'
     * by checking if [getBrowserPackages] returns anything.
     *
     * @param context used for retrieving package manager
     * @return true if system has 'http://' browser
     */
    fun hasBrowser(context: Context): Boolean {
        return try {
            // Both null (no package manager) and an empty list mean no browser.
            val browserPackages = getBrowserPackages(context)
            !browserPackages.isNullOrEmpty()
        } catch (e: Throwable) {
            error("BrowserUtil: Failed to resolve browser packages. Error: ${e.message}")
            false
        }
    }
}
