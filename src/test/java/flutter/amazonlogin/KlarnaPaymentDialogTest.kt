package flutter.amazonlogin

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import app.config2.ConfigIdentifiers
import android.widget.TextView
import com.branono.zeelool.android.R
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkcore.LocalServer
import sdkcore.configJson
import view.role.MessageSink
import java.io.File

/**
 * The payment dialog over a payment view; the test plays the payments wrapper page by posting its
 * bridge messages.
 */
@RunWith(RobolectricTestRunner::class)
class KlarnaPaymentDialogTest {

    private val server = LocalServer()
    private val answers = mutableListOf<Any?>()
    private lateinit var dialog: KlarnaPaymentDialog
    private lateinit var webView: WebView
    private lateinit var page: MessageSink

    @Before
    fun openDialog() {
        System.setProperty(ConfigIdentifiers.CDN_URL_PROPERTY, server.url)
        File(RuntimeEnvironment.getApplication().filesDir, "klarna_msdk_config.json").writeText(configJson(server, "stored"))
        ResultHolder.instance.hold(object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dialog = KlarnaPaymentDialog(activity, "client-token-1", "zeelool://klarna", null, null)
        dialog.show()
        webView = dialog.requireViewById<KlarnaPaymentView>(R.id.klarna_view_dialog).getChildAt(0) as WebView
        page = shadowOf(webView).getJavascriptInterface("KlarnaNativeHookMessageHandler") as MessageSink
        page.postMessage("""{"action":"ReceiverAdded","receiverName":"KlarnaPaymentsWrapper"}""")
        settle()
    }

    @After
    fun stop() = server.stop()

    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits up to three seconds for the page to be sent a message containing [text]. */
    private fun awaitSent(text: String) {
        repeat(150) {
            settle()
            if (shadowOf(webView).lastEvaluatedJavascript?.contains(text) == true) return
            Thread.sleep(20)
        }
        throw AssertionError("no message with $text, last: ${shadowOf(webView).lastEvaluatedJavascript}")
    }

    private fun pageAnswers(action: String, params: String = "{}") {
        page.postMessage(
            """{"action":"MessagePosted","message":{"action":"$action","sender":"KlarnaPaymentsWrapper",""" +
                """"receiver":"Native","messageId":"m-$action","params":$params}}"""
        )
        settle()
    }

    private fun lastSent(): String = shadowOf(webView).lastEvaluatedJavascript

    private fun payButton(): TextView = dialog.requireViewById(R.id.klarna_pay_btn)

    private fun initializeAndLoad() {
        awaitSent("\"clientToken\":\"client-token-1\"")
        pageAnswers("initializeResponse")
        awaitSent("\"action\":\"load\"")
        assertFalse(payButton().isEnabled)
        pageAnswers("loadResponse", """{"showForm":"true"}""")
        assertTrue(payButton().isEnabled)
    }

    @Test
    fun authorizeGivesTheTokenToTheWaitingResult() {
        initializeAndLoad()
        payButton().performClick()
        awaitSent("\"action\":\"authorize\"")
        assertTrue(lastSent().contains("pay_over_time"))
        pageAnswers("authorizeResponse", """{"approved":"true","authToken":"auth-token-9","finalizeRequired":"false"}""")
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
        payButton().performClick()
        awaitSent("\"action\":\"authorize\"")
        assertFalse(payButton().isEnabled)
        pageAnswers(
            "authorizeResponse",
            """{"error":"ValidationError","message":"Fields are not valid","invalidFields":"[\"email\"]","isFatal":"false"}"""
        )
        assertTrue(payButton().isEnabled)
        assertTrue(answers.isEmpty())
        assertTrue(dialog.isShowing)
    }
}
