package web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.activity.ComponentActivity
import com.selviren.mobile.sdk.activity.KlarnaRedirectLauncherActivity
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkcore.LocalServer

/** The authentication, sandboxed and internal browsers a payment view's page asks for. */
@RunWith(RobolectricTestRunner::class)
class BrowsersTest {
    private val server = LocalServer()
    private lateinit var activity: ComponentActivity
    private lateinit var page: WrapperPage

    @Before
    fun openPaymentView() {
        useLocalCdn(server)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val paymentView = KlarnaPaymentView(activity)
        activity.setContentView(paymentView)
        page = WrapperPage(paymentView.getChildAt(0) as WebView)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun authenticationBrowserAnswersItsRedirect() {
        page.send("showAuthenticationBrowser", """{"url":"https://login.paymentvendor.example/auth","ephemeralSession":"true"}""")
        val launch = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(KlarnaRedirectLauncherActivity::class.java.name, launch.component!!.className)
        assertEquals(
            KlarnaRedirectLauncherActivity.DestinationType.CUSTOM_TAB_PRIVATE.name,
            launch.getStringExtra(KlarnaRedirectLauncherActivity.EXTRA_DESTINATION_TYPE)
        )
        shadowOf(activity).receiveResult(launch, Activity.RESULT_OK, Intent().setData(Uri.parse("app://done?code=42")))
        val response = page.awaitSent("showAuthenticationBrowserResponse")
        assertTrue(response.contains("redirected") && response.contains("42"))
    }

    @Test
    fun authenticationBrowserRefusesAUrlOffItsList() {
        page.send("showAuthenticationBrowser", """{"url":"https://elsewhere.example/auth"}""")
        assertTrue(page.awaitSent("showAuthenticationBrowserResponse").contains("failed"))
    }

    @Test
    fun sandboxedBrowserNeedsACustomTabsBrowser() {
        page.send("showSandboxedInternalBrowser", """{"url":"https://pay.example/terms"}""")
        val response = page.awaitSent("showSandboxedInternalBrowserResponse")
        assertTrue(response.contains("\"success\":\"false\"") && response.contains("custom tabs"))
    }

    @Test
    fun internalBrowserShownAndHidden() {
        page.send("showInternalBrowser", """{"url":"https://pay.example/info"}""")
        assertTrue(page.awaitSent("showInternalBrowserResponse").contains("\"success\":\"true\""))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(InternalBrowserActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(InternalBrowserActivity::class.java, started).setup().get()
        page.send("hideInternalBrowser")
        assertTrue(page.awaitSent("hideInternalBrowserResponse").contains("\"success\":\"true\""))
        assertTrue(screen.isFinishing)
    }
}
