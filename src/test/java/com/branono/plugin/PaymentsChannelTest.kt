package com.branono.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import com.adyen.checkout.dropin.ui.DropInActivity
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.api.authorization.User
import com.branono.zeelool.InstadeskActivity
import com.branono.zeelool.android.MainActivity
import com.branono.zeelool.android.MainActivityTest.Reply
import com.branono.zeelool.android.R
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.flutter.host.PlayServices
import io.flutter.plugin.common.MethodCall
import java.io.File
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** The flutter_native_ios channel, played as Dart plays it, on the host activity's engine. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServices::class])
class PaymentsChannelTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private val toDart = mutableListOf<String>()
    private var dartAnswer: Any? = null

    @Before
    fun start() {
        System.setProperty("adyen.test.url", "http://localhost:1/")
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.flutterEngine!!.dartExecutor.setDartSide { _, call, reply ->
            toDart += "${call.method} ${call.arguments}"
            reply.success(dartAnswer)
        }
    }

    @After
    fun reset() {
        AuthorizationManager.account = null
        PaymentsClient.readyToPay = false
    }

    private fun call(method: String, args: Any? = null): Reply {
        val reply = Reply()
        activity.flutterEngine!!.dartExecutor.dispatch("flutter_native_ios", MethodCall(method, args), reply)
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /** Components answer from background work; waits for it, running the main looper. */
    private fun await(reply: Reply): String {
        for (i in 0 until 750) if (reply.answers.isEmpty()) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        return reply.answers.single()
    }

    private fun map(json: String): Any? = plain(JSONObject(json))

    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> HashMap<String, Any?>().also { m -> v.keys().forEach { m[it] = plain(v.get(it)) } }
        is org.json.JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        else -> v
    }

    private fun configAdyen() {
        call("Flutter_To_Native_Config_Adyen_ENV", map("""{"client_key":"test_ABCDEFGHIJKLMNOPQRSTUVWXYZ123456","env":"debug"}"""))
    }

    @Test
    fun cardSheetWithoutStoredMethodsAnswersCancelOnClose() {
        configAdyen()
        val reply = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[{"type":"scheme","name":"Card","brands":["visa"]}]}}"""))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<ImageView>(R.id.ivClose)!!.performClick()
        assertEquals(listOf("success {status=cancel}"), reply.answers)
    }

    /** Adyen's test environment on this machine: it hands out the key that the card form encrypts with. */
    @Test
    fun cardSheetPaysWithTheEncryptedCard() {
        val key = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public as java.security.interfaces.RSAPublicKey
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path.startsWith("/v1/clientKeys/")) """{"publicKey":"10001|${key.modulus.toString(16).uppercase()}"}""".toByteArray() else ByteArray(0)
            ex.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            System.setProperty("adyen.test.url", "http://localhost:${server.address.port}/")
            configAdyen()
            val reply = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[{"type":"scheme","name":"Card","brands":["visa","mc"]}]}}"""))
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            fun field(id: Int) = sheet.findViewById<android.widget.EditText>(id)!!
            field(com.adyen.checkout.card.R.id.editText_cardNumber).setText("4111111111111111")
            field(com.adyen.checkout.card.R.id.editText_expiryDate).setText("03/30")
            field(com.adyen.checkout.card.R.id.editText_securityCode).setText("737")
            for (i in 0 until 100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            sheet.findViewById<android.widget.TextView>(R.id.pay)!!.performClick()
            val answer = reply.answers.single()
            assertTrue(answer, answer.startsWith("success {storePaymentMethod=true, checked=true, payment_method={type=scheme, encryptedCardNumber=adyenan")
                && answer.endsWith("status=success}"))
            call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[{"type":"scheme","name":"Card","brands":["visa","mc"]}]}}"""))
            assertFalse((ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<android.widget.TextView>(R.id.pay)!!.hasOnClickListeners())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun cardSheetWithoutSchemeMethodFails() {
        configAdyen()
        val reply = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[{"type":"paypal","name":"PayPal"}]}}"""))
        assertEquals(listOf("success {message=No card type available, status=failed}"), reply.answers)
    }

    @Test
    fun dropInWithStoredMethodsIsAnsweredByTheService() {
        configAdyen()
        val reply = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[{"type":"scheme","name":"Card"}],
            "storedPaymentMethods":[{"id":"8415","type":"scheme","name":"VISA","brand":"visa","lastFour":"1111","expiryMonth":"03","expiryYear":"2030","supportedShopperInteractions":["Ecommerce"]}]}}"""))
        assertEquals(DropInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val service = Robolectric.buildService(NextrMarDropInService::class.java).create().get()
        service.makePaymentsCall(JSONObject("""{"paymentMethod":{"type":"scheme","storedPaymentMethodId":"8415","brands":["visa"]},"storePaymentMethod":false}"""))
        assertEquals(listOf("success {storePaymentMethod=false, payment_method={type=scheme, storedPaymentMethodId=8415, brands=[visa]}, status=success}"), reply.answers)
    }

    @Test
    fun dropInServiceReportsTypeOrFailure() {
        configAdyen()
        val service = Robolectric.buildService(NextrMarDropInService::class.java).create().get()
        val other = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[],"storedPaymentMethods":[{"id":"1","type":"scheme","supportedShopperInteractions":["Ecommerce"]}]}}"""))
        service.makePaymentsCall(JSONObject("""{"paymentMethod":{"type":"paypal"}}"""))
        val noStoreFlag = call("Flutter_to_iOS_Adyen_Begin_Pay", map("""{"payment_methods":{"paymentMethods":[],"storedPaymentMethods":[{"id":"1","type":"scheme","supportedShopperInteractions":["Ecommerce"]}]}}"""))
        service.makePaymentsCall(JSONObject("""{"paymentMethod":{"type":"scheme"}}"""))
        assertEquals(listOf("success {type=paypal}"), other.answers)
        assertEquals("failed", (noStoreFlag.answers.single()).substringAfter("status=").removeSuffix("}"))
    }

    @Test
    fun googlePayChecksThenPaysThroughTheSheetResult() {
        configAdyen()
        call("Flutter_To_Native_Config_GooglePay_ENV", mapOf("env" to "debug", "merchant_id" to "ShopECOM"))
        val gp = """{"payment_methods":{"paymentMethods":[{"type":"googlepay","configuration":{"merchantId":"1000","gatewayMerchantId":"ShopECOM"}}]}}"""
        assertEquals("success false", await(call("Flutter_To_Native_Check_Native_Pay", map(gp))))
        PaymentsClient.readyToPay = true
        assertEquals("success true", await(call("Flutter_To_Native_Check_Native_Pay", map(gp))))
        val reply = call("Flutter_To_Native_Begin_Google_Pay")
        val sheet = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AutoResolveHelper.ACTION_LOAD_PAYMENT_DATA, sheet.intent.action)
        val paymentData = """{"paymentMethodData":{"type":"CARD","description":"Visa 1111","info":{"cardNetwork":"VISA","cardDetails":"1111"},"tokenizationData":{"type":"PAYMENT_GATEWAY","token":"tok"}}}"""
        shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_OK, Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA, paymentData))
        val answer = await(reply)
        assertTrue(answer, answer.startsWith("success {") && answer.contains("status=success") && answer.contains("googlePayToken=tok"))
    }

    @Test
    fun afterPayRedirectIsAnsweredFromTheReturnIntent() {
        configAdyen()
        val reply = call("Flutter_To_Native_Adyen_After_Pay", map("""{"type":"redirect","paymentMethodType":"paypal","method":"GET","url":"http://localhost:1/pay"}"""))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("adyencheckout://com.branono.zeelool.android?redirectResult=R1")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success {redirectResult=R1}"), reply.answers)
    }

    @Test
    fun threeDsVerifyRoutesByActionType() {
        configAdyen()
        val redirect = call("Flutter_To_Native_Adyen_3DS_Verfy", map("""{"type":"redirect","paymentMethodType":"scheme","method":"GET","url":"http://localhost:1/3ds"}"""))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("adyencheckout://com.branono.zeelool.android?redirectResult=R2")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success {redirectResult=R2}"), redirect.answers)
        val threeDs2 = call("Flutter_To_Native_Adyen_3DS_Verfy", map("""{"type":"threeDS2","subtype":"fingerprint","paymentMethodType":"scheme","token":"bm90IGEgdG9rZW4="}"""))
        val answer = await(threeDs2)
        assertTrue(answer, answer.startsWith("success {") && answer.contains("is_error=true"))
    }

    @Test
    fun shareFileOffersThePdfThroughTheFileProvider() {
        val file = File(activity.cacheDir, "invoice.pdf").apply { writeText("%PDF") }
        val reply = call("Flutter_To_Native_Share_File", hashMapOf("path" to file.path, "file_name" to "invoice.pdf"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        assertEquals("content://com.branono.zeelool.android.fileProvider/root${file.canonicalPath}", send.data.toString())
        @Suppress("DEPRECATION") assertEquals(send.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(emptyList<String>(), reply.answers)
    }

    @Test
    fun instadeskChatAsksDartOnNavigationAndGrantsOnlyItsOrigin() {
        assertEquals(listOf("success true"), call("Flutter_To_Native_Open_Instadesk", hashMapOf("insta_url" to "https://chat.example.com/room")).answers)
        val chat = Robolectric.buildActivity(InstadeskActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = chat.findViewById<WebView>(R.id.chatwebView)
        assertEquals("https://chat.example.com/room", shadowOf(web).lastLoadedUrl)

        dartAnswer = true
        val nav = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://shop.example.com/cart")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, nav)
        assertEquals(listOf("Native_To_Flutter_If_Jump_Page https://shop.example.com/cart"), toDart)
        assertTrue(chat.isFinishing)

        val outcomes = mutableListOf<String>()
        fun ask(origin: String) = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { outcomes += "grant $origin" }
            override fun deny() { outcomes += "deny $origin" }
        }
        val chrome = shadowOf(web).webChromeClient
        chrome.onPermissionRequest(ask("https://CHAT.example.com:443"))
        chrome.onPermissionRequest(ask("https://chat.example.com:8443"))
        chrome.onPermissionRequest(ask("http://chat.example.com"))
        assertEquals(listOf("grant https://CHAT.example.com:443", "deny https://chat.example.com:8443", "deny http://chat.example.com"), outcomes)

        var picked: Array<Uri>? = null
        val pick = Intent(Intent.ACTION_GET_CONTENT)
        chrome.onShowFileChooser(web, ValueCallback { picked = it }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = pick
        })
        val started = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("content://media/1", picked!!.single().toString())
    }

    @Test
    fun instadeskDocumentLinksAskDartWithoutClosing() {
        call("Flutter_To_Native_Open_Instadesk", hashMapOf("insta_url" to "https://chat.example.com/room"))
        val chat = Robolectric.buildActivity(InstadeskActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = chat.findViewById<WebView>(R.id.chatwebView)
        dartAnswer = true
        fun load(url: String) = shadowOf(web).webViewClient.shouldInterceptRequest(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        load("https://chat.example.com/files?fileName=logo.png")
        load("https://chat.example.com/files?fileName=order.pdf")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Native_To_Flutter_If_Jump_Page https://chat.example.com/files?fileName=order.pdf"), toDart)
        assertTrue(!chat.isFinishing)
    }

    @Test
    fun amazonLoginCancelsUnlessSignedInAndKeepsTheScopes() {
        assertEquals(listOf("success ok"), call("Flutter_to_Amazon_Login", hashMapOf("scopes" to listOf("profile", "postal_code"))).answers)
        AuthorizationManager.account = AuthorizeResult("atz", User("amzn1.account.1", "ann@example.com", "Ann", "10115"))
        call("Flutter_to_Amazon_Login", hashMapOf<String, Any>())
        call("Flutter_to_Amazon_Login", hashMapOf("scopes" to listOf("profile")))
        assertEquals(listOf(
            "Flutter_Amazon_Login_Callback {eventName=loginCancel, error=User cancelled Amazon login}",
            "Flutter_Amazon_Login_Callback {eventName=loginSuccess, user_id=amzn1.account.1, email=ann@example.com, name=Ann, accessToken=atz, postalCode=10115}",
            "Flutter_Amazon_Login_Callback {eventName=loginSuccess, user_id=amzn1.account.1, email=ann@example.com, name=Ann, accessToken=atz, postalCode=null}",
        ), toDart)
    }

    @Test
    fun amazonLogoutReportsSuccess() {
        assertEquals(listOf("success ok"), call("Flutter_to_Amazon_Logout").answers)
        assertEquals(listOf("Flutter_Amazon_Login_Callback {eventName=logoutSuccess}"), toDart)
    }

    @Test
    fun crashlyticsLogWritesTheBreadcrumb() {
        assertEquals(emptyList<String>(), call("Flutter_To_Native_Crashlytics_Log", hashMapOf("log_para" to "cart opened")).answers)
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").any { it.msg == "cart opened" })
    }

    @Test
    fun homeInitStopsTheColdStartTrace() {
        call("Flutter_Home_init")
        assertEquals(1, ShadowLog.getLogsForTag("FirebasePerformance").count { it.msg.startsWith("trace cold_start:") })
    }

    @Test
    fun setTopAppBringsTheHostToFront() {
        call("setTopApp")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun osPreferenceOpensNotificationSettings() {
        call("Flutter_To_iOS_OS_Prefrence")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}
