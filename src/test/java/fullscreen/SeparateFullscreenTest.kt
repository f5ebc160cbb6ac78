package fullscreen

import android.app.Activity
import android.webkit.WebView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.findWebView
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdkcore.LocalServer

/** The separate fullscreen of a payment view, driven by its page's bridge messages. */
@RunWith(RobolectricTestRunner::class)
class SeparateFullscreenTest {
    private val server = LocalServer()
    private lateinit var page: WrapperPage

    @Before
    fun openPaymentView() {
        useLocalCdn(server)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val paymentView = KlarnaPaymentView(activity)
        activity.setContentView(paymentView)
        page = WrapperPage(paymentView.getChildAt(0) as WebView)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun shownResizedAndHiddenByBridgeMessages() {
        page.send("fullscreenLoadUrl", """{"url":"https://pay.example/fullscreen"}""")
        assertTrue(page.awaitSent("fullscreenLoadUrlResponse").contains("\"success\":\"true\""))
        page.send("fullscreenShow", """{"placement":"bottom","initialHeight":"300","background":"darken","canDismiss":"true"}""")
        assertTrue(page.awaitSent("fullscreenShowResponse").contains("\"success\":\"true\""))

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val fullscreenWebView = findWebView(dialog.window!!.decorView)!!
        assertEquals("https://pay.example/fullscreen", shadowOf(fullscreenWebView).lastLoadedUrl)
        assertEquals(300, fullscreenWebView.layoutParams.height)

        WrapperPage(fullscreenWebView, "klarna-fullscreen").send("heightChanged", """{"height":"500"}""")
        assertEquals(500, fullscreenWebView.layoutParams.height)

        page.send("fullscreenHide")
        assertTrue(page.awaitSent("fullscreenHideResponse").contains("\"success\":\"true\""))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anUnsafeUrlIsRefused() {
        page.send("fullscreenLoadUrl", """{"url":"http://pay.example/fullscreen"}""")
        val response = page.awaitSent("fullscreenLoadUrlResponse")
        assertTrue(response.contains("\"success\":\"false\"") && response.contains("URL is unsafe"))
    }
}
