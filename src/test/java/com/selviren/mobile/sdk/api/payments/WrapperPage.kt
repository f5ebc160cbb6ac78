package com.selviren.mobile.sdk.api.payments

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.config2.ConfigIdentifiers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkcore.LocalServer
import sdkcore.configJson
import sdkcore.idleRecordingScripts
import view.role.MessageSink
import java.io.File

/** Points the SDK's CDN at a local server, as the payment view's tests need before a view is made. */
fun useLocalCdn(server: LocalServer) {
    System.setProperty(ConfigIdentifiers.CDN_URL_PROPERTY, server.url)
    File(RuntimeEnvironment.getApplication().filesDir, "klarna_msdk_config.json").writeText(configJson(server, "stored"))
}

/** The first web view in [view]'s tree (a dialog's page, say). */
fun findWebView(view: View): WebView? = view as? WebView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

/**
 * Plays the page in [webView] (the payments wrapper page of a payment view, or a page the SDK opened
 * from it) by posting its bridge messages; [name] is the receiver it adds for itself.
 */
class WrapperPage(val webView: WebView, val name: String = "KlarnaPaymentsWrapper") {
    private val hook = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler") as MessageSink

    /** Every script evaluated in the page, in order; the looper runs one task at a time to see each. */
    val sent = mutableListOf<String>()

    init {
        post("""{"action":"ReceiverAdded","receiverName":"$name"}""")
    }

    fun post(json: String) {
        hook.postMessage(json)
        idle()
    }

    /** Posts the page's message [action] for native code. */
    fun send(action: String, params: String = "{}") = post(
        """{"action":"MessagePosted","message":{"action":"$action","sender":"$name",""" +
            """"receiver":"Native","messageId":"m-$action","params":$params}}"""
    )

    fun idle() = idleRecordingScripts(webView, sent)

    /** Waits up to fifteen seconds for the page to be sent a message containing [text] (from index [after] on). */
    fun awaitSent(text: String, after: Int = 0): String {
        repeat(750) {
            idle()
            sent.drop(after).lastOrNull { it.contains(text) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no message with $text, sent: $sent")
    }
}
