package com.selviren.mobile.sdk.api.standalonewebview

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.lifecycle.ProcessObserver
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import com.selviren.mobile.sdk.core.standalonewebview.StandaloneWebViewController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/**
 * The standalone web view: loads, refuses unsafe URLs, forwards to its client, joins the bridge,
 * answers the page's permission requests, and leaves the bridge when destroyed.
 */
@RunWith(RobolectricTestRunner::class)
class KlarnaStandaloneWebViewTest {
    private val server = LocalServer()
    private val started = mutableListOf<Pair<KlarnaStandaloneWebView, String?>>()
    private lateinit var activity: FragmentActivity
    private lateinit var view: KlarnaStandaloneWebView
    private lateinit var webView: WebView

    @Before
    fun open() {
        useLocalCdn(server)
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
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

    /** The page asks for the camera; the user answers the runtime prompt ([allow] or refuse). */
    private fun cameraRequestAnswered(allow: Boolean): String {
        var answer = "none"
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("https://shop.example")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>) { answer = "granted " + resources.joinToString() }
            override fun deny() { answer = "denied" }
        }
        shadowOf(webView).webChromeClient.onPermissionRequest(request)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        assertEquals("none", answer)
        if (allow) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        return answer
    }

    @Test
    fun grantsTheCameraToThePageOnceTheUserAllowsIt() {
        assertEquals("granted " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, cameraRequestAnswered(allow = true))
    }

    @Test
    fun deniesTheCameraToThePageWhenTheUserRefuses() {
        assertEquals("denied", cameraRequestAnswered(allow = false))
    }

    @Test
    fun destroyedViewLeavesTheBridge() {
        val page = WrapperPage(webView, "klarna-payments-1")
        val lifecycle = ProcessObserver.getInstance()
        lifecycle.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP)
        page.awaitSent("applicationBackgrounded")
        val controller = KlarnaStandaloneWebView::class.java.getDeclaredField("controller")
            .apply { isAccessible = true }.get(view) as StandaloneWebViewController
        val queue = controller.sdkController.nativeController.messageQueueRef.get()!!

        view.destroy()
        lifecycle.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START)
        page.idle()
        assertFalse(page.sent.any { it.contains("applicationForegrounded") })
        assertFalse(queue.hasComponent("klarna-payments-1"))
    }
}
