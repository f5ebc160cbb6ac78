package com.selviren.mobile.sdk.api.zennotor

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.findWebView
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdkcore.LocalServer

/** The express button: its page is loaded into the fullscreen dialog; a missing merchant id is an error. */
@RunWith(RobolectricTestRunner::class)
class KlarnaZennoTorTest {
    private val server = LocalServer()
    private lateinit var activity: Activity

    @Before
    fun open() {
        useLocalCdn(server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loadsItsUrlIntoTheFullscreenDialog() {
        val button = KlarnaZennoTor(activity, merchantId = "merchant-1", locale = "sv-SE")
        activity.setContentView(button)
        val page = WrapperPage(button.getChildAt(0) as WebView, "klarna-express-button")
        button.version = "2.0"
        button.load()
        page.send("fullscreenShow", """{"placement":"bottom","initialHeight":"300","background":"darken","canDismiss":"true"}""")
        assertTrue(page.awaitSent("fullscreenShowResponse").contains("\"success\":\"true\""))

        val fullscreenWebView = findWebView(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val url = Uri.parse(shadowOf(fullscreenWebView).lastLoadedUrl)
        assertEquals("merchant-1", url.getQueryParameter("dataId"))
        assertEquals("sv-SE", url.getQueryParameter("locale"))
        assertEquals("production", url.getQueryParameter("environment"))
        assertTrue(url.path!!.contains("/2.0/"))
    }

    @Test
    fun thePageMovesItsWebViewIntoTheFullscreenAndBack() {
        val button = KlarnaZennoTor(activity, merchantId = "merchant-1")
        activity.setContentView(button)
        val webView = button.getChildAt(0) as WebView
        val page = WrapperPage(webView, "klarna-express-button")
        val other = WrapperPage(webView, "other-component")
        // The answer is sent from another thread: wait for this step's own one.
        fun step(from: WrapperPage, action: String): Boolean {
            val before = from.sent.size
            from.send(action)
            return from.awaitSent(""""${action}Response","sender":"Native","receiver":"${from.name}"""", before)
                .contains("\"success\":\"true\"")
        }

        assertFalse(step(page, "fullscreenMoveWebView"))  // not before the web view is replaced
        assertTrue(step(page, "fullscreenReplaceWebView"))
        assertFalse(step(other, "fullscreenMoveWebView"))  // only the component that began it
        assertTrue(step(page, "fullscreenMoveWebView"))
        val dialog = ShadowDialog.getLatestDialog()
        assertSame(webView, findWebView(dialog.window!!.decorView))
        assertTrue(step(page, "fullscreenReplaceOverlay"))
        assertFalse(dialog.isShowing)
        assertTrue(step(page, "fullscreenRestoreWebView"))
        assertSame(button, webView.parent)
        assertEquals(1, button.childCount)

        // allowHeightChange is false: the page's height is not the component's
        page.send("heightChanged", """{"height":"10"}""")
        assertEquals(-1, webView.layoutParams.height)
    }

    @Test
    fun aNullMerchantIdIsReportedAsAnError() {
        val errors = mutableListOf<KlarnaMobileSDKError>()
        val button = KlarnaZennoTor(activity)
        button.eventHandler = object : KlarnaEventHandler {
            override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) {}
            override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) {
                errors += error
            }
        }
        button.load()
        assertEquals(listOf("KlarnaZennoTorErrorInvalidParams"), errors.map { it.name })
    }
}
