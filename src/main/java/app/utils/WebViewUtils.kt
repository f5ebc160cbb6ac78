/*
 * Helpers that pass app and SDK information into a WebView: reading the app's version name,
 * exposing an InfoGetter object to page scripts, assigning a raw info string to a window global,
 * and setting a theme string. Each method does nothing when its WebView is null, and the info
 * methods also do nothing when the info string is null.
 */
package app.utils

import android.content.Context
import android.webkit.WebView
import app.platform.evaluateScript
import natives.models.InfoGetter
import packageinfo.PackageInfoHelper

internal object WebViewUtils {
    internal fun getVersionNameOrDefault(context: Context?): String {
        // Falls back to "not-available" when the context is null or no package info or version
        // name is found.
        return getVersionName(context) ?: "not-available"
    }

    internal fun getVersionName(context: Context?): String? {
        return context?.let {
            PackageInfoHelper.getFullPackageInfoOrNull(it)?.versionName
        }
    }

    internal fun addInfoGetter(webView: WebView?, rawInfoString: String?) {
        rawInfoString?.let {
            // The object becomes reachable from page JavaScript under this global name, and it
            // appears only after the next page load.
            webView?.addJavascriptInterface(
                InfoGetter(it),
                "__KlarnaInAppSDKInfoGetter"
            )
        }
    }

    internal fun injectInfo(webView: WebView?, rawInfoString: String?) {
        rawInfoString?.let {
            // rawInfoString is inserted without quotes, so it must already be a valid JavaScript
            // expression, such as a JSON object literal.
            val script = "window.__KlarnaInAppSDKWebViewInfo=$it;"
            webView?.evaluateScript(script)
        }
    }

    internal fun setTheme(webView: WebView?, theme: String) {
        // The theme is assigned to window as a single-quoted JavaScript string for page code to
        // read.
        val script = "window.klarnaMobileSdkTheme='$theme';"
        webView?.evaluateScript(script)
    }
}
