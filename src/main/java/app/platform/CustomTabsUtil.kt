package app.platform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.content.pm.ResolveInfo
import androidx.browser.customtabs.CustomTabsIntent
import logging.error

internal object CustomTabsUtil {

    /**
     * Returns list of packages that can handle 'http://' according to the
     * [PackageManager] of the application and supports custom tabs protocol.
     *
     * @param context used for retrieving package manager
     * @return list of packages that can handle 'http://' and supports
     *         custom tabs protocol
     */
    fun getCustomTabPackages(context: Context): List<ResolveInfo>? {
        // A null browser list is passed on as null rather than empty. Each browser costs one
        // service query on the package manager.
        val browsers = BrowserUtil.getBrowserPackages(context) ?: return null
        return browsers.filter {
            BrowserUtil.supportsCustomTabs(context.packageManager, it.activityInfo.packageName) == true
        }
    }

    /**
     * Creates a [CustomTabsIntent.Builder].
     *
     * @return [CustomTabsIntent.Builder] with desired parameters
     */
    fun createBuilder(): CustomTabsIntent.Builder {
        return CustomTabsIntent.Builder()
            .setShowTitle(true)
    }

    /**
     * Returns the [CustomTabsIntent], which will be used to launch the Custom Tabs.
     *
     * @param uri               [Uri] that will be opened by Custom Tabs
     * @return built [CustomTabsIntent]
     */
    fun buildCustomTabIntent(uri: Uri): CustomTabsIntent {
        val builder: CustomTabsIntent.Builder = createBuilder()
        // The URI is set on the built intent's Intent after build(), since the builder is given no
        // URI.
        return builder.build().also { it.intent.data = uri }
    }

    /**
     * Returns the default CustomTabsIntent, which will be used to launch the Custom
     * Tabs.
     *
     * @param uri The Uri that will be opened by the CustomTabsIntent
     * @return The built CustomTabsIntent.
     */
    fun buildIntent(uri: Uri): Intent {
        val intent = buildCustomTabIntent(uri)
        return intent.intent
    }

    /**
     * Selects the package to open Custom Tabs in: the only package that supports
     * custom tabs, or else the default browser when it supports custom tabs and
     * has no specialized handlers, or the system resolver when no default is set.
     *
     * @param context used for retrieving package manager
     * @return fully qualified package name of browser with custom tab support,
     *         `null` if none fits
     */
    fun getCustomTabPackageName(context: Context): String? {
        return try {
            val packageManager = context.packageManager
            // Get default VIEW intent package (browser app)
            val defaultViewHandlerIntent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse("https://www.selviren.com"))

            // With several candidates and no default chosen, this resolves to the system chooser,
            // whose package is "android"; the last branch below relies on that.
            val defaultViewHandlerInfo = packageManager.resolveActivity(defaultViewHandlerIntent, 0)
            var defaultViewHandlerPackageName = defaultViewHandlerInfo?.activityInfo?.packageName
            val resolvedActivityList = getCustomTabPackages(context)
            val packagesSupportingCustomTabs: ArrayList<String> = arrayListOf()
            // Get packages of all apps that support Custom Tabs
            resolvedActivityList?.forEach {
                packagesSupportingCustomTabs.add(it.activityInfo.packageName)
            }
            // No app supports Custom Tabs
            if (packagesSupportingCustomTabs.isEmpty()) {
                null
                // If only one app (e.g Chrome), then Chrome will be launched in Custom Tabs
            } else if (packagesSupportingCustomTabs.size == 1) {
                packagesSupportingCustomTabs[0]
                // Default (browser) app supports Custom Tabs and has no specialized handlers
            } else if (!defaultViewHandlerPackageName.isNullOrEmpty() &&
                !hasSpecializedHandlers(context, defaultViewHandlerIntent) &&
                packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)
            ) {
                // Reached only when the default browser supports Custom Tabs and no installed app
                // has a filter naming the URL's host and path.
                defaultViewHandlerPackageName
                // No default browser is set, the system resolver handles the intent
            } else if (defaultViewHandlerPackageName == "android") {
                // Returns "android" itself, so callers get the resolver's package name rather than
                // a browser's.
                defaultViewHandlerPackageName
            } else {
                null
            }
        } catch (e: Throwable) {
            // Any package manager failure gives null, the same result as no Custom Tabs browser.
            error("Failed to get custom tab package name, exception: ${e.message}")
            null
        }
    }

    /**
     * Checks if system has a browser supporting custom tabs
     * by checking if [getCustomTabPackages] returns anything.
     *
     * @param context used for retrieving package manager
     * @return `true` if system has a browser supporting custom tabs
     */
    fun hasCustomTabs(context: Context): Boolean {
        return try {
            val customTabPackages = getCustomTabPackages(context)
            !customTabPackages.isNullOrEmpty()
        } catch (e: Throwable) {
            error("CustomTabsUtil: Failed to resolve custom tab packages. Error: ${e.message}")
            false
        }
    }

    /**
     * Checks whether given intent resolves to a custom tab
     *
     * @param context used for retrieving package manager
     * @param intent intent to check whether should resolve to a custom tab
     *
     * @return true if the given intent resolves to a custom tab
     */
    fun resolvesToCustomTab(context: Context, intent: Intent): Boolean {
        // May be null when nothing handles the intent, and the comparison below then gives false.
        val resolvedPackage = intent.resolveActivity(context.packageManager)
        // Repeats every package manager query of getCustomTabPackageName on each call.
        val customTabPackage = getCustomTabPackageName(context)

        // No custom tab to resolve
        if (customTabPackage.isNullOrEmpty()) {
            return false
        }

        // Compare two packages have same name
        return resolvedPackage?.packageName == customTabPackage
    }

    /**
     * A handler counts as specialized when its filter names both a data authority and a data path,
     * such as an app registered for one site. GET_RESOLVED_FILTER is needed for it.filter to be
     * set. Failures give false, which lets the default-browser branch proceed.
     */
    fun hasSpecializedHandlers(context: Context, intent: Intent): Boolean {
        return try {
            val handlers = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            handlers.isNotEmpty() && handlers.any {
                val filter = it.filter
                filter != null && filter.countDataAuthorities() > 0 && filter.countDataPaths() > 0 && it.activityInfo != null
            }
        } catch (e: Throwable) {
            error("Runtime exception while getting specialized handlers")
            false
        }
    }
}
