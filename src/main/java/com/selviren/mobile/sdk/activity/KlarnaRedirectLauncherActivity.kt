package com.selviren.mobile.sdk.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.platform.CustomTabsUtil
import app.platform.IntentResolver

/**
 * Started for a result to open a URL in a custom tab or the browser. The redirect back to the app
 * comes in through [KlarnaRedirectReceiverActivity] as a new intent and is returned as
 * [Activity.RESULT_OK] with the redirect URI as data. Coming back without one is
 * [Activity.RESULT_CANCELED]; a browser that can't be opened gives [RESULT_ERROR] with a message.
 */
internal class KlarnaRedirectLauncherActivity : Activity() {

    enum class DestinationType {
        CUSTOM_TAB,
        CUSTOM_TAB_PRIVATE,
        BROWSER
    }

    private var browserOpened = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserOpened = savedInstanceState?.getBoolean(KEY_BROWSER_OPENED) ?: false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BROWSER_OPENED, browserOpened)
    }

    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        if (browserOpened) {
            // Back from the browser without a redirect: the user closed it.
            setResult(RESULT_CANCELED)
            finish()
        } else {
            openBrowser()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setResult(RESULT_OK, Intent().setData(intent.data))
        finish()
    }

    private fun openBrowser() {
        val url = intent.getStringExtra(EXTRA_URL) ?: return finishWithError("Missing URL to open.")
        val destinationType = intent.getStringExtra(EXTRA_DESTINATION_TYPE)
            ?.let { name -> DestinationType.entries.firstOrNull { it.name == name } }
            ?: DestinationType.CUSTOM_TAB
        val uri = Uri.parse(url)
        val browserIntent = when (destinationType) {
            DestinationType.BROWSER -> Intent(Intent.ACTION_VIEW, uri)
            DestinationType.CUSTOM_TAB -> CustomTabsUtil.buildIntent(uri)
            DestinationType.CUSTOM_TAB_PRIVATE ->
                CustomTabsUtil.buildIntent(uri).putExtra(EXTRA_EPHEMERAL_BROWSING, true)
        }.addCategory(Intent.CATEGORY_BROWSABLE)

        IntentResolver.sanitizeBrowserIntent(this, browserIntent, destinationType).onFailure {
            return finishWithError(it.message ?: "The browser intent is not sanitized.")
        }
        try {
            startActivity(browserIntent)
            browserOpened = true
        } catch (e: Exception) {
            finishWithError("Failed to open the browser. Error: ${e.message}")
        }
    }

    private fun finishWithError(message: String) {
        setResult(RESULT_ERROR, Intent().putExtra(EXTRA_MESSAGE, message))
        finish()
    }

    companion object {
        const val RESULT_ERROR = 2
        const val EXTRA_URL = "msdk_redirect_launcher_url"
        const val EXTRA_DESTINATION_TYPE = "msdk_redirect_launcher_destination_type"
        const val EXTRA_MESSAGE = "msdk_redirect_launcher_message"
        private const val EXTRA_EPHEMERAL_BROWSING = "androidx.browser.customtabs.extra.ENABLE_EPHEMERAL_BROWSING"
        private const val KEY_BROWSER_OPENED = "msdk_redirect_launcher_browser_opened"
    }
}
