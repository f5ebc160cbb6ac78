package com.telriren

import com.sun.net.httpserver.HttpServer
import com.telriren.host.NativeLibrary
import com.telriren.mobrisk.TDDeviceInfo
import com.telriren.mobrisk.TDRiskOption
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The engine from the README example against a local server: start, config load, collection,
 * upload, the device-info callback, getDeviceInfo and the error-code listener. Response keys are
 * the code's own encoded literals, passed through its own decoders; the native library is the
 * stand-in in stubs/host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NativeLibrary::class])
class RiskEngineTest {
    private lateinit var server: HttpServer
    private val uploads = CopyOnWriteArrayList<String>()
    @Volatile private var uploadCode = ResponseParser.decode("741010", 37)
    @Volatile private var uploadData = JSONObject().put("token", "box-1").put("deviceId", "dev-1")
    @Volatile private var status = 200

    @Before
    fun setUp() {
        NativeLibrary.reset()
        NativeLibrary.answer(12) { "payload-1".toByteArray() }
        NativeLibrary.answer(75) { (it as Array<*>)[0] }
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            val body = String(ex.requestBody.readBytes())
            // The config request has no body; the upload carries the collected payload.
            val data = if (body.isEmpty()) configData() else uploadData
            if (body.isNotEmpty()) uploads += body
            val out = JSONObject()
                .put(ResponseParser.decode("2776717b", 79), if (body.isEmpty()) ResponseParser.decode("741010", 37) else uploadCode)
                .put(ResponseParser.decode("361011011e1f", 50), data.toString())
                .put(ResponseParser.decode("361615051117063c2c", 52), "k")
                .toString().toByteArray()
            ex.sendResponseHeaders(if (body.isEmpty()) 200 else status, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    /** A field's JSON key, as JsonBeanMapper reads it: its tag through the class's own formatter. */
    private fun key(type: Class<*>, field: String): String {
        val tag = type.getDeclaredField(field).getAnnotation(MetaTag::class.java).value
        val colon = tag.indexOf(':', 3)
        val formatter = JsonBeanMapper.findFormatter(type).apply { isAccessible = true }
        return formatter.invoke(null, tag.substring(colon + 1), tag.substring(3, colon).toInt()) as String
    }

    /** The config request's answer: an id record valid for a minute and an empty server config. */
    private fun configData(): JSONObject {
        val record = DeviceIdHolder.IdRecord::class.java
        return JSONObject()
            .put(key(DeviceIdHolder::class.java, "config"), JSONObject())
            .put(key(DeviceIdHolder::class.java, "record"), JSONObject()
                .put(key(record, "value"), "version-1").put(key(record, "timestamp"), 60000).put(key(record, "status"), 0))
    }

    private fun option(partner: String, appKey: String = "key-1") = TDRiskOption.Builder().partner(partner).appKey(appKey)
        .customUrl("http://localhost:${server.address.port}/risk").build()

    private fun callback(): TDDeviceInfo {
        val got = LinkedBlockingQueue<TDDeviceInfo>()
        RiskSdkBridge.registerCallback { got += it }
        return got.poll(20, TimeUnit.SECONDS)!!
    }

    @Test
    fun startUploadsTheCollectionAndServesItsToken() {
        RiskSdkBridge.start(RuntimeEnvironment.getApplication(), option("partner-1"))
        // the start's own request uploads once; both callbacks then come from its cached result
        assertEquals("box-1", callback().blackBox)
        assertEquals("box-1", callback().blackBox)
        assertEquals(listOf("payload-1"), uploads.map { String(android.util.Base64.decode(it, 0)) })
        // the collected slots went to native before it built the payload, the device ID's among them
        assertTrue(NativeLibrary.calls(36).any { (it as Array<*>)[0] == 97 })
        with(RiskSdkBridge.getDeviceInfo()) {
            assertEquals(listOf("box-1", "dev-1", 0), listOf(blackBox, deviceId, status.code))
        }
        // without the engine's cache the token is read back from the store, not uploaded again
        NativeRiskGuard.CACHE.clear()
        assertEquals("box-1", callback().blackBox)
        assertEquals(1, uploads.size)
        // another partner and app key are not handed that token: their start uploads for its own
        uploadData = JSONObject().put("token", "box-3").put("deviceId", "dev-1")
        RiskSdkBridge.start(RuntimeEnvironment.getApplication(), option("partner-3", "key-3"))
        assertEquals(listOf("box-3", 2), listOf(callback().blackBox, uploads.size))
    }

    @Test
    fun startWithoutPartnerIsRefused() {
        val error = runCatching { RiskSdkBridge.start(RuntimeEnvironment.getApplication(), TDRiskOption.Builder().appKey("key-1").build()) }
        assertTrue(error.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun failedUploadsReachTheErrorCodeListener() {
        val codes = LinkedBlockingQueue<Int>()
        RiskSdkBridge.setOnErrorCodeListener { code, _ -> codes += code }
        uploadCode = "refused"
        RiskSdkBridge.start(RuntimeEnvironment.getApplication(), option("partner-2"))
        assertEquals(1003, codes.poll(20, TimeUnit.SECONDS))
        assertEquals(1003, callback().status.code)
        codes.clear()
        // an accepted upload whose data carries a message, and an upload the server fails
        uploadCode = ResponseParser.decode("741010", 37)
        uploadData = JSONObject().put("token", "box-2").put("errorMessage", "busy")
        assertEquals(1100, callback().status.code)
        status = 500
        assertEquals(1002, callback().status.code)
        assertEquals(listOf(1100, 1002), listOf(codes.poll(20, TimeUnit.SECONDS), codes.poll(20, TimeUnit.SECONDS)))
    }
}
