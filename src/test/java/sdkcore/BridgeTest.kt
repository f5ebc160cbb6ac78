package sdkcore

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import bridge.message.BridgeMessage
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import natives.models.InfoGetter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Page messages through the message queue to their native handlers, and the replies back. */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val page = SdkPage()

    @After
    fun stop() = page.server.stop()

    @Test
    fun handshake() {
        page.send("handshake")
        val js = page.awaitReply("handshakeResponse")
        assertTrue(js.startsWith("window.__KlarnaNativeHook.postMessage("))
        assertTrue(js.contains("\"receiver\":\"klarna-payments-1\",\"messageId\":\"m1\""))
    }

    @Test
    fun getApiFeatures() {
        page.send("getApiFeatures")
        assertTrue(page.awaitReply("getApiFeaturesResponse").contains("internal-browser"))
    }

    @Test
    fun setExperiments() {
        page.send("setExperiments", """{"experiments":"[{\"reference\":\"r1\",\"variate\":\"b\"}]"}""")
        assertEquals("b", page.container.experimentsManager.experiments.single().variate)
    }

    @Test
    fun testExternalApp() {
        page.send("testExternalApp", """{"url":"someapp://open"}""")
        assertTrue(page.awaitReply("testExternalAppResponse").contains("\"available\":\"uncertain\""))
    }

    @Test
    fun openExternalApp() {
        page.send("openExternalApp", """{"url":"someapp://open"}""")
        page.awaitReply("openExternalAppResponse")
        assertEquals("someapp://open", shadowOf(page.app).nextStartedActivity.dataString)
    }

    @Test
    fun openExternalBrowser() {
        page.send("openExternalBrowser", """{"url":"https://shop.example/terms"}""")
        assertTrue(page.awaitReply("openExternalBrowserResponse").contains("\"success\":\"true\""))
        assertEquals("https://shop.example/terms", shadowOf(page.activity).nextStartedActivity.dataString)
    }

    @Test
    fun focusScroll() {
        page.send("focusScroll", """{"top":"10","left":"0","width":"20","height":"30"}""")
        assertEquals(1, page.scrolls.size)
    }

    @Test
    fun httpRequest() {
        page.server.routes["/data"] = "hello"
        page.send("httpRequest", """{"url":"${page.server.url}/data","method":"GET","followRedirects":"true"}""")
        val js = page.awaitReply("httpResponse")
        assertTrue(js.contains("\"status\":\"200\"") && js.contains("\"body\":\"hello\""))
    }

    @Test
    fun httpRequestWithANegativeTimeoutIsAnsweredWithAnError() {
        page.send("httpRequest", """{"url":"${page.server.url}/data","method":"GET","followRedirects":"true","timeout":"-1"}""")
        assertTrue(page.awaitReply("httpResponse").contains("\"status\":\"503\""))
    }

    @Test
    fun pageInfoNamesTheWebViewTypeAndProductsByTheirValues() {
        val info = (shadowOf(page.webView).getJavascriptInterface("__KlarnaInAppSDKInfoGetter") as InfoGetter).getInfo()
        assertTrue(info, info.contains("\"type\":\"main\"") && info.contains("\"enabledProducts\":[\"klarna-payments\"]"))
    }

    @Test
    fun shareFile() {
        val sharer = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.sharer"; name = "Share"; applicationInfo = ApplicationInfo() }
        }
        shadowOf(page.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), sharer)
        page.send("shareFile", """{"fileName":"note.txt","dataUri":"data:text/plain;base64,aGVsbG8="}""")
        assertTrue(page.awaitReply("shareFileResponse").contains("\"success\":\"true\""))
    }

    @Test
    fun actionToNative() {
        val events = mutableListOf<String>()
        val component = object : KlarnaComponent { override val eventHandler: KlarnaEventHandler? = null }
        val handler = object : KlarnaEventHandler {
            override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) { events += event.action }
            override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) { events += "error ${error.name}" }
        }
        page.container.componentApi!!.registerCallback(component, handler, null)
        page.send("actionToNative", """{"actionType":"merchant","name":"orderPlaced","body":"{}","isError":"false"}""")
        page.send("actionToNative", """{"actionType":"merchant","name":"declined","body":"{}","isError":"true"}""")
        assertEquals(listOf("orderPlaced", "error declined"), events)
    }

    @Test
    fun putDataThenGetData() {
        page.send("putData", """{"key":"cart","value":"3"}""")
        assertTrue(page.awaitReply("putDataResponse").contains("\"value\":\"3\""))
        page.send("getData", """{"key":"cart"}""")
        assertTrue(page.awaitReply("getDataResponse").contains("\"value\":\"3\""))
    }

    @Test
    fun malformedMessageIsReported() {
        page.post("""{"message":""")
        assertNotNull(page.server.awaitRequest("POST /v1/in-app/inappsdk-android-v2.9.1/invalidWebViewBridgeMessage"))
    }

    @Test
    fun queueRoutesByProductAndHoldsMessagesUntilTheirReceiverIsAdded() {
        val native = page.controller.nativeController
        native.sendMessage(BridgeMessage("ping", "Native", "klarna-payments-other"))
        page.awaitReply("\"ping\"")
        native.sendMessage(BridgeMessage("pong", "Native", "klarna-checkout-1"))
        page.idle()
        assertTrue(!shadowOf(page.webView).lastEvaluatedJavascript.contains("pong"))
        page.post("""{"action":"ReceiverAdded","receiverName":"klarna-checkout-1"}""")
        page.awaitReply("\"pong\"")
    }

    @Test
    fun putDataWithoutKeyIsAnsweredWithError() {
        page.send("putData", """{"value":"3"}""")
        assertTrue(page.awaitReply("putDataResponse").contains("Missing key field in message."))
    }

    @Test
    fun newPageIsSetUpAgainOnlyForWebSchemes() {
        page.send("handshake")
        page.awaitReply("handshakeResponse")
        page.webView.loadUrl("intent://pay")
        page.controller.handlePageFinished(page.webView)
        page.idle()
        assertTrue(shadowOf(page.webView).lastEvaluatedJavascript.contains("handshakeResponse"))
        page.webView.loadUrl("https://shop.example/checkout")
        page.controller.handlePageFinished(page.webView)
        page.awaitReply("klarnaMobileSdkTheme")
    }
}
