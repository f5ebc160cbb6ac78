package flutter.amazonlogin

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.branono.zeelool.android.R
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.WrapperPage
import com.selviren.mobile.sdk.api.payments.useLocalCdn
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdkcore.LocalServer

/**
 * The payment dialog over a payment view; the test plays the payments wrapper page by posting its
 * bridge messages.
 */
@RunWith(RobolectricTestRunner::class)
class KlarnaPaymentDialogTest {

    private val server = LocalServer()
    private val answers = mutableListOf<Any?>()
    private lateinit var dialog: KlarnaPaymentDialog
    private lateinit var page: WrapperPage

    @Before
    fun openDialog() {
        useLocalCdn(server)
        ResultHolder.instance.hold(object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dialog = KlarnaPaymentDialog(activity, "client-token-1", "zeelool://klarna", null, null)
        dialog.show()
        page = WrapperPage(dialog.requireViewById<KlarnaPaymentView>(R.id.klarna_view_dialog).getChildAt(0) as WebView)
    }

    @After
    fun stop() = server.stop()

    private fun payButton(): TextView = dialog.requireViewById(R.id.klarna_pay_btn)

    private fun initializeAndLoad() {
        page.awaitSent("\"clientToken\":\"client-token-1\"")
        page.send("initializeResponse")
        page.awaitSent("\"action\":\"load\"")
        assertFalse(payButton().isEnabled)
        page.send("loadResponse", """{"showForm":"true"}""")
        assertTrue(payButton().isEnabled)
        payButton().performClick()
        assertTrue(page.awaitSent("\"action\":\"authorize\"").contains("pay_over_time"))
        assertFalse(payButton().isEnabled)
    }

    @Test
    fun authorizeGivesTheTokenToTheWaitingResult() {
        initializeAndLoad()
        page.send("authorizeResponse", """{"approved":"true","authToken":"auth-token-9","finalizeRequired":"false"}""")
        assertEquals(listOf(mapOf("status" to "authorized", "token" to "auth-token-9")), answers)
        assertFalse(dialog.isShowing)
        assertNull(ResultHolder.instance.take())
    }

    @Test
    fun cancelAnswersCancel() {
        dialog.cancel()
        assertEquals(listOf(mapOf("status" to "cancel")), answers)
    }

    @Test
    fun anErrorReachesOnErrorOccurredAndGivesTheButtonBack() {
        initializeAndLoad()
        page.send(
            "authorizeResponse",
            """{"error":"ValidationError","message":"Fields are not valid","invalidFields":"[\"email\"]","isFatal":"false"}"""
        )
        assertTrue(payButton().isEnabled)
        assertTrue(answers.isEmpty())
        assertTrue(dialog.isShowing)
    }
}
