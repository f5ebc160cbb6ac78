package com.selviren.mobile.sdk.api.payments

import android.app.Activity
import android.webkit.WebView
import app.config2.ConfigIdentifiers
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkcore.LocalServer
import sdkcore.configJson
import java.io.File

/** The payments wrapper page that payment views load, through its asset manager. */
@RunWith(RobolectricTestRunner::class)
class KpWrapperTest {
    private val app = RuntimeEnvironment.getApplication().also { KlarnaMobileSDKCommon.application = it }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val stored = File(app.filesDir, "klarna_msdk_payments_wrapper.html")

    /** Points the CDN at [server], with a configuration (stored and served) naming its wrapper URL. */
    private fun useCdn(server: LocalServer): String {
        val wrapperUrl = "${server.url}/wrapper/index.html"
        val config = configJson(server, "stored").replace(
            """"config":{""",
            """"config":{"assets":[{"name":"payments-wrapper","urls":[{"isFallback":true,"alternatives":[],""" +
                """"environments":[],"regions":[],"endpoint":{"url":"$wrapperUrl"}}]}],"""
        )
        System.setProperty(ConfigIdentifiers.CDN_URL_PROPERTY, server.url)
        File(app.filesDir, "klarna_msdk_config.json").writeText(config)
        server.routes["/config/v1/alternative-1/config.json"] = config
        return wrapperUrl
    }

    private fun newViewLoads() = shadowOf(KlarnaPaymentView(activity).getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun wrapperIsFetchedStoredAndLoadedFromTheStoredCopy() {
        val down = LocalServer().apply { stop() }
        assertEquals(useCdn(down), newViewLoads())

        val server = LocalServer(mutableMapOf("/wrapper/index.html" to "<html>wrapper</html>"))
        try {
            assertEquals(useCdn(server), newViewLoads())
            assertNotNull(server.awaitRequest("POST /v1/in-app/inappsdk-android-v2.9.1/updateKpWrapperSuccess"))
            assertEquals("<html>wrapper</html>", stored.readText())
            assertEquals(stored.toURI().toString(), newViewLoads())
            assertNotNull(server.awaitRequest("POST /v1/in-app/inappsdk-android-v2.9.1/loadedPersistedKpWrapperSuccess"))
        } finally {
            server.stop()
        }
    }
}
