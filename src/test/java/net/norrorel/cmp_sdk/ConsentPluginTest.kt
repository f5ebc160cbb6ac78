package net.norrorel.cmp_sdk

import android.os.Looper
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.branono.zeelool.android.MainActivity
import com.branono.zeelool.android.MainActivityTest.Reply
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.host.PageScript
import io.flutter.plugin.common.MethodCall
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import net.norrorel.cm_sdk_android_v3.CmpMetadata
import net.norrorel.cm_sdk_android_v3.MetadataValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageScript::class])
class ConsentPluginTest {
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor
    private val toDart = mutableListOf<String>()
    private val instance = mapOf("id" to "c1", "domain" to "localhost", "appName" to "app", "language" to "EN")
    private val consent = """{"cmpString":"CQ1","purposesList":[{"id":"1","name":"a"},{"id":"c52","name":"b"}],
        "vendorsList":[{"id":755,"name":"v","purposes":["1"],"systemid":"755"},{"id":"s26","name":"w","purposes":[],"systemid":"s26"}],
        "purposeConsents":{"1":true},"vendorConsents":{"s26":true}}"""

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
        dart.setDartSide { channel, call, reply -> toDart += "$channel ${call.method} ${call.arguments}"; reply.success(null) }
    }

    private fun call(method: String, args: Any? = null): List<String> {
        val reply = Reply()
        dart.dispatch("cmp_sdk", MethodCall(method, args), reply)
        shadowOf(Looper.getMainLooper()).idle()
        return reply.answers
    }

    private fun page(type: String, message: String) {
        PageScript.call("AndroidSDK", "postMessage", listOf(type, message))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun layerWebView(view: View = ShadowDialog.getLatestDialog().window!!.decorView): WebView? =
        view as? WebView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { layerWebView(g.getChildAt(it)) } }

    @Test
    fun createInstanceChecksFieldsAndWithConfigTakesBlanks() {
        assertEquals(listOf("error INVALID_ARGUMENTS Language is required"), call("createInstance", instance - "language"))
        assertEquals(listOf("success null"), call("createInstance", instance))
        assertEquals(listOf("success null"), call("createInstanceWithConfig", mapOf("id" to "c9", "domain" to "localhost")))
        call("open")
        page("open", "true")
        assertEquals("https://localhost/?id=c9&lang=&appname=&open=1", shadowOf(layerWebView()).lastLoadedUrl)
    }

    @Test
    fun configureConsentLayerSetsThePosition() {
        assertEquals(listOf("success null"), call("configureConsentLayer", mapOf("screenConfig" to 1)))
        call("createInstance", instance)
        call("open")
        page("open", "true")
        assertEquals(Gravity.TOP, ShadowDialog.getLatestDialog().window!!.attributes.gravity)
    }

    @Test
    fun openShowsTheLayerAndSendsOnOpen() {
        call("createInstance", instance)
        assertEquals(listOf("success null"), call("open"))
        assertEquals(listOf<String>(), toDart)
        page("open", "true")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("cmp_sdk onOpen null"), toDart)
    }

    @Test
    fun checkAnswersWhenThePageAsksAndOnCheckOpens() {
        call("createInstance", instance)
        val reply = Reply()
        dart.dispatch("cmp_sdk", MethodCall("check", mapOf("isCached" to false)), reply)
        page("open", "true")
        assertEquals(listOf("success true"), reply.answers)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(listOf("success null"), call("openConsentLayerOnCheck"))
        page("open", "true")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun consentFromThePageIsSavedAndAnswersTheQueries() {
        call("createInstance", instance)
        call("open")
        page("open", "true")
        page("consent", consent)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("success true"), call("hasConsent"))
        assertEquals(listOf("success true", "success false"), call("hasPurpose", mapOf("id" to "1")) + call("hasPurpose", mapOf("id" to "c52")))
        assertEquals(listOf("success false", "success true"), call("hasVendor", mapOf("id" to "755")) + call("hasVendor", mapOf("id" to "s26")))
        assertEquals(
            listOf("[1, c52]", "[1]", "[c52]", "[755, s26]", "[s26]", "[755]").map { "success $it" },
            listOf("getAllPurposes", "getEnabledPurposes", "getDisabledPurposes", "getAllVendors", "getEnabledVendors", "getDisabledVendors").flatMap { call(it) })
    }

    @Test
    fun callsBeforeAnInstanceIsCreatedAreAnsweredWithAnError() {
        for (method in listOf("check", "acceptAll", "rejectAll"))
            assertEquals(listOf("error NOT_INITIALIZED CMP instance has not been created"), call(method))
    }

    @Test
    fun aConsentAndAnOpenInOneLoadAnswerOnce() {
        call("createInstance", instance)
        val reply = Reply()
        dart.dispatch("cmp_sdk", MethodCall("acceptAll", null), reply)
        page("consent", """{"cmpString":"acceptAll"}""")
        page("open", "true")
        assertEquals(listOf("success null"), reply.answers)
    }

    @Test
    fun acceptAllAndRejectAllAnswerOnceThePageSendsConsent() {
        call("createInstance", instance)
        for (method in listOf("acceptAll", "rejectAll")) {
            val reply = Reply()
            dart.dispatch("cmp_sdk", MethodCall(method, null), reply)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf<String>(), reply.answers)
            page("consent", """{"cmpString":"$method"}""")
            assertEquals(listOf("success null"), reply.answers)
            assertEquals(listOf("success $method"), call("exportCmpString"))
        }
    }

    @Test
    fun importCmpStringSavesWhatThePageConfirmsOrFails() {
        call("createInstance", instance)
        val reply = Reply()
        dart.dispatch("cmp_sdk", MethodCall("importCmpString", mapOf("cmpString" to "CQ2")), reply)
        page("consent", """{"cmpString":"CQ2"}""")
        assertEquals(listOf("success true"), reply.answers)
        assertEquals(listOf("success CQ2"), call("exportCmpString"))
        val failed = Reply()
        dart.dispatch("cmp_sdk", MethodCall("importCmpString", mapOf("cmpString" to "bad")), failed)
        page("error", "invalid consent string")
        assertEquals(listOf("error IMPORT_FAILED invalid consent string"), failed.answers)
    }

    @Test
    fun resetForgetsTheConsentAndKeepsTheAppsOwnSettings() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.edit().putString("theme", "dark").commit()
        call("createInstance", instance)
        call("acceptAll")
        page("consent", consent.replaceFirst("{", """{"metadata":[{"name":"IABTCF_gdprApplies","type":"int","value":1}],"""))
        assertEquals(listOf("success null"), call("reset"))
        assertEquals(listOf("success false", "success false"), call("hasConsent") + call("hasPurpose", mapOf("id" to "1")))
        assertEquals(listOf(false, true), listOf(prefs.contains("IABTCF_gdprApplies"), prefs.contains("theme")))
    }

    @Test
    fun callsThatNeedTheActivityFailOnceItFinishes() {
        activity.finish()
        for (method in listOf("createInstanceWithConfig", "configureConsentLayer", "reset"))
            assertEquals(listOf("error ACTIVITY_INVALID Activity is not available or finishing"), call(method, mapOf("id" to "c9", "screenConfig" to 1)))
    }

    @Test
    fun metadataValuesThatAreNotWholeNumbersDecodeAsStrings() {
        val metadata = Json.decodeFromString<List<CmpMetadata>>(
            """[{"name":"a","type":"string","value":"42"},{"name":"b","type":"string","value":1.5},{"name":"c","type":"int","value":7}]""")
        assertEquals(listOf(MetadataValue.StringValue("42"), MetadataValue.StringValue("1.5"), MetadataValue.IntValue(7)), metadata.map { it.value })
    }

    @Test
    fun pageErrorsReachDartAsOnError() {
        call("createInstance", instance)
        call("open")
        page("error", "Script error.")
        page("consent", """{"consentmode":{}}""")
        assertEquals(listOf("cmp_sdk onError {message=Script error.}", "cmp_sdk onError {message=Consent processing error: Invalid consent format}"), toDart)
    }
}
