package signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.config2.ConfigIdentifiers
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.activity.KlarnaAuthenticationRedirectReceiverActivity
import com.selviren.mobile.sdk.activity.KlarnaRedirectLauncherActivity
import com.selviren.mobile.sdk.activity.KlarnaRedirectReceiverActivity
import com.selviren.mobile.sdk.activity.KlarnaReturnReceiverActivity
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaProductEvent
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.api.signin.KlarnaSignInButton
import com.selviren.mobile.sdk.api.signin.KlarnaSignInTokenizationCallback
import com.selviren.mobile.sdk.api.signin.model.KlarnaSignInToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import resources.R
import sdkcore.LocalServer
import java.io.File
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sign in with the button against a local identity provider that the SDK's config file points at.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val server = LocalServer()
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val events = CopyOnWriteArrayList<Any>()
    private val eventThreads = ConcurrentHashMap<String, Thread>()
    private val handler = object : KlarnaEventHandler {
        override fun onEvent(klarnaComponent: KlarnaComponent, event: KlarnaProductEvent) {
            eventThreads[event.action] = Thread.currentThread()
            events += event
        }
        override fun onError(klarnaComponent: KlarnaComponent, error: KlarnaMobileSDKError) { events += error }
    }

    init {
        KlarnaMobileSDKCommon.application = app
        serveIdp(issuer = "${server.url}/idp")
    }

    @After
    fun stop() = server.stop()

    private fun serveIdp(issuer: String) {
        val config = """{"meta":{"version":"signin"},"config":{"apis":[{"name":"sign-in-idp","urls":[{"isFallback":true,""" +
            """"alternatives":[],"environments":[],"regions":[],"endpoint":{"url":"${server.url}/idp/.well-known/openid-configuration"}}]}]}}"""
        System.setProperty(ConfigIdentifiers.CDN_URL_PROPERTY, server.url)
        server.routes["/config/v1/alternative-1/config.json"] = config
        File(app.filesDir, "klarna_msdk_config.json").writeText(config)
        server.routes["/idp/.well-known/openid-configuration"] =
            """{"issuer":"$issuer","authorization_endpoint":"${server.url}/idp/authorize","token_endpoint":"${server.url}/idp/token"}"""
    }

    private val tokenization = object : KlarnaSignInTokenizationCallback {
        override fun onTokenization(klarnaComponent: KlarnaComponent, completion: (tokenizationId: String) -> Unit) =
            completion("tok-1")
    }

    private fun button(
        clientId: String = "client-1", returnUrl: String = "zeelool://sign-in", scope: String = "openid offline_access",
        tokenization: KlarnaSignInTokenizationCallback = this.tokenization
    ) =
        KlarnaSignInButton(activity, clientId, scope, "SE", "en-SE", returnUrl, handler, tokenization).also {
            activity.setContentView(it)
        }

    private fun await(condition: () -> Boolean) {
        repeat(750) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out; events: $events")
    }

    /** Taps the button and returns the launcher start and the authorize URL it opens. */
    private fun startSignIn(button: KlarnaSignInButton): Pair<IntentForResult, Uri> {
        button.performClick()
        var started: IntentForResult? = null
        await { shadowOf(activity).nextStartedActivityForResult?.also { started = it } != null }
        return started!! to Uri.parse(started!!.intent.getStringExtra(KlarnaRedirectLauncherActivity.EXTRA_URL))
    }

    private fun idToken(authorizeUrl: Uri, issuer: String = "${server.url}/idp"): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val claims = """{"iss":"$issuer","aud":"client-1","exp":${System.currentTimeMillis() / 1000 + 600},""" +
            """"nonce":"${authorizeUrl.getQueryParameter("nonce")}"}"""
        return encoder.encodeToString("""{"alg":"none"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toByteArray()) + ".sig"
    }

    private fun tokens(idToken: String) =
        """{"access_token":"at-1","refresh_token":"rt-1","id_token":"$idToken","expires_in":300,"scope":"openid","token_type":"Bearer"}"""

    private fun redirect(started: IntentForResult, resultCode: Int, data: String?) =
        shadowOf(activity).receiveResult(started.intent, resultCode, data?.let { Intent().setData(Uri.parse(it)) })

    private fun errorMessage() = events.filterIsInstance<KlarnaMobileSDKError>().last().let { "${it.name}: ${it.message}" }

    @Test
    fun signInStartsWithPkceAuthorizeUrlAndShowsProgress() {
        val button = button()
        assertEquals("Sign in", button.findViewById<TextView>(R.id.sign_in_text_klarna_inapp_sdk)!!.text.toString())

        val (_, url) = startSignIn(button)

        assertEquals("${server.url}/idp/authorize", url.buildUpon().clearQuery().build().toString())
        assertEquals("client-1", url.getQueryParameter("client_id"))
        assertEquals("zeelool://sign-in", url.getQueryParameter("redirect_uri"))
        assertEquals("code", url.getQueryParameter("response_type"))
        assertEquals("S256", url.getQueryParameter("code_challenge_method"))
        assertEquals(43, url.getQueryParameter("code_challenge")?.length)
        assertTrue(url.getQueryParameter("state")!!.isNotBlank() && url.getQueryParameter("nonce")!!.isNotBlank())
        assertEquals(View.VISIBLE, button.findViewById<View>(R.id.sign_in_loading_klarna_inapp_sdk)!!.visibility)
        assertNull(url.getQueryParameter("tokenization_id"))
    }

    @Test
    fun paymentScopeAsksTheMerchantForATokenizationId() {
        val (_, url) = startSignIn(button(scope = "openid payment:customer_present"))
        assertEquals("tok-1", url.getQueryParameter("tokenization_id"))
    }

    @Test
    fun aTokenizationIdThatComesAfterTheTimeoutIsDropped() {
        var late: ((String) -> Unit)? = null
        val (_, url) = startSignIn(button(scope = "openid payment:customer_present", tokenization = object : KlarnaSignInTokenizationCallback {
            override fun onTokenization(klarnaComponent: KlarnaComponent, completion: (tokenizationId: String) -> Unit) { late = completion }
        }))
        assertNull(url.getQueryParameter("tokenization_id"))
        late!!("tok-late")
    }

    @Test
    fun redirectThroughReceiverAndLauncherGivesValidatedToken() {
        val button = button()
        val (started, url) = startSignIn(button)
        server.routes["/idp/token"] = tokens(idToken(url))

        // The browser comes back to the app's return URL: the receiver hands it to the launcher.
        val back = Intent(Intent.ACTION_VIEW, Uri.parse("zeelool://sign-in?code=c-1&state=${url.getQueryParameter("state")}"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val receiver = Robolectric.buildActivity(KlarnaRedirectReceiverActivity::class.java, back).setup().get()
        val forwarded = shadowOf(receiver).nextStartedActivity
        assertEquals(KlarnaRedirectLauncherActivity::class.java.name, forwarded.component?.className)
        assertTrue(receiver.isFinishing)
        val launcher = Robolectric.buildActivity(KlarnaRedirectLauncherActivity::class.java, started.intent).create()
            .newIntent(forwarded).get()
        shadowOf(activity).receiveResult(started.intent, shadowOf(launcher).resultCode, shadowOf(launcher).resultIntent)

        await { events.any { it is KlarnaProductEvent && it.action == "KlarnaSignInToken" } }
        val token = events.filterIsInstance<KlarnaProductEvent>().last().data["KlarnaSignInToken"] as KlarnaSignInToken
        assertEquals(listOf("at-1", "rt-1", "300", "Bearer"), listOf(token.accessToken, token.refreshToken, token.expiresIn, token.tokenType))
        assertEquals(Looper.getMainLooper().thread, eventThreads["KlarnaSignInToken"])
        await { button.findViewById<View>(R.id.sign_in_loading_klarna_inapp_sdk)!!.visibility != View.VISIBLE }
    }

    @Test
    fun wrongStateErrorRedirectAndCancelGiveTheirResults() {
        val button = button()
        val (started, _) = startSignIn(button)
        redirect(started, Activity.RESULT_OK, "zeelool://sign-in?code=c-1&state=other")
        await { events.any { it is KlarnaMobileSDKError } }
        assertEquals("KlarnaSignInErrorSignInFailed: Sign-in failed.", errorMessage())
        assertNull(server.requests.firstOrNull { it.startsWith("POST /idp/token") })

        events.clear()
        val (again, url) = startSignIn(button)
        redirect(again, Activity.RESULT_OK, "zeelool://sign-in?error=access_denied&state=${url.getQueryParameter("state")}")
        await { events.any { it is KlarnaMobileSDKError } }
        assertEquals("KlarnaSignInErrorSignInFailed: Sign-in failed.", errorMessage())

        val (third, _) = startSignIn(button)
        redirect(third, Activity.RESULT_CANCELED, null)
        await { events.any { it is KlarnaProductEvent && it.action == "KlarnaSignInUserCancelled" } }
    }

    @Test
    fun untrustedIssuerIsRefused() {
        serveIdp(issuer = "https://issuer.invalid/idp")
        val (started, url) = startSignIn(button())
        server.routes["/idp/token"] = tokens(idToken(url, "https://issuer.invalid/idp"))
        redirect(started, Activity.RESULT_OK, "zeelool://sign-in?code=c-1&state=${url.getQueryParameter("state")}")

        await { events.any { it is KlarnaMobileSDKError } }
        assertTrue(errorMessage(), errorMessage().contains("Could not validate the issuer"))
        assertNull(server.requests.firstOrNull { it.startsWith("POST /idp/token") })
    }

    @Test
    fun authenticationRedirectIsForwardedAndReturnReceiverJustCloses() {
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("klarna-mobile-sdk-authentication://com.branono.zeelool.android?r=1"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val auth = Robolectric.buildActivity(KlarnaAuthenticationRedirectReceiverActivity::class.java, redirect).setup().get()
        assertEquals(redirect.data, shadowOf(auth).nextStartedActivity.data)
        assertTrue(auth.isFinishing)

        val back = Intent(Intent.ACTION_VIEW, Uri.parse(KlarnaReturnReceiverActivity.getReturnUrl())).addCategory(Intent.CATEGORY_BROWSABLE)
        val returned = Robolectric.buildActivity(KlarnaReturnReceiverActivity::class.java, back).setup().get()
        assertNull(shadowOf(returned).nextStartedActivity)
        assertTrue(returned.isFinishing)
    }

    @Test
    fun invalidSessionParamsAreRefusedBeforeStart() {
        button(clientId = " ").performClick()
        await { events.isNotEmpty() }
        assertEquals("KlarnaSignInErrorInvalidClientID", (events.single() as KlarnaMobileSDKError).name)

        events.clear()
        button(returnUrl = "other-app://sign-in").performClick()
        await { events.isNotEmpty() }
        assertEquals("KlarnaSignInErrorInvalidCustomTabsReturnUrl", (events.single() as KlarnaMobileSDKError).name)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
