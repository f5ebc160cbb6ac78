package com.selviren.mobile.sdk.api.standalonewebview

import android.app.Activity
import android.webkit.WebView
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkcore.LocalServer

/** The standalone web view: loads, refuses unsafe URLs, forwards to its client, and joins the bridge. */
@RunWith(RobolectricTestRunner::class)
class KlarnaStandaloneWebViewTest {
    private val server = LocalServer()
    private val started = mutableListOf<Pair<KlarnaStandaloneWebView, String?>>()
    private lateinit var view: KlarnaStandaloneWebView
    private lateinit var webView: WebView

    @Before
    fun open() {
        useLocalCdn(server)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = KlarnaStandaloneWebView(activity)
        view.webViewClient = object : KlarnaStandaloneWebViewClient {
            override fun onPageStarted(view: KlarnaStandaloneWebView, url: String?) {
                started += view to url
            }
        }
        activity.setContentView(view)
        webView = view.getChildAt(0) as WebView
    }

    @After
    fun stop() = server.stop()

    @Test
    fun loadsUrlAndHtmlAndForwardsToItsClient() {
        view.loadUrl("https://shop.example/checkout")
        assertEquals("https://shop.example/checkout", shadowOf(webView).lastLoadedUrl)
        view.loadData("<p>Order</p>", "text/html", "utf-8")
        assertEquals("<p>Order</p>", shadowOf(webView).lastLoadDataWithBaseURL.data)

        shadowOf(webView).webViewClient.onPageStarted(webView, "https://shop.example/checkout", null)
        assertEquals(1, started.size)
        assertSame(view, started[0].first)
        assertEquals("https://shop.example/checkout", started[0].second)

        val page = WrapperPage(webView, "klarna-payments-1")
        page.send("handshake")
        assertTrue(page.awaitSent("handshakeResponse").contains("klarna-payments-1"))
    }

    @Test
    fun refusesAnUnsafeUrl() {
        view.loadUrl("javascript:alert(1)")
        view.loadUrl("http://shop.example/checkout")
        assertNull(shadowOf(webView).lastLoadedUrl)
    }
}
