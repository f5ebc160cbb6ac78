package com.telriren

import com.telriren.mobrisk.TDDeviceInfo
import com.telriren.mobrisk.TDDeviceInfoCallbackAdapter
import com.telriren.mobrisk.TDErrorCodeCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * The risk SDK's public adapters, as the engine calls them back: device info and error codes.
 * Names and keys are the code's own encoded literals, passed through its own decoders.
 */
@RunWith(RobolectricTestRunner::class)
class RiskApiTest {
    private fun engineMap(code: Int?) = hashMapOf<Any, Any?>(
        RiskSdkBridge.decode(94, "3d3909012533283433") to "device-1",
        RiskSdkBridge.decode(64, "2f372822270b01") to "brand-1",
        RiskSdkBridge.decode(107, "3a0806061013051d013d2a") to "model-1",
        RiskSdkBridge.decode(79, "2938393b1b132f3e34") to 35,
        RiskSdkBridge.decode(119, "3817101a") to code,
        RiskSdkBridge.decode(112, "360208") to "ok",
        RiskSdkBridge.decode(2, "28786a63676f585978687776") to "box-1",
    )

    @Test
    fun deviceInfoCallbackGetsTheEngineResult() {
        val infos = mutableListOf<TDDeviceInfo>()
        val boxes = mutableListOf<String>()
        val handler = DeviceInfoInvocationHandler(TDDeviceInfoCallbackAdapter { infos += it })
        val name = DeviceInfoInvocationHandler.decode(58, "07516c6746564948")
        handler.invoke(null, null, arrayOf(name, engineMap(0)))
        handler.invoke(null, null, arrayOf("other", engineMap(0)))
        handler.invoke(null, null, arrayOf(name))
        assertEquals(1, infos.size)
        with(infos[0]) {
            assertEquals(listOf("device-1", "brand-1", "model-1", 35, "box-1"), listOf(deviceId, brand, model, platform, blackBox))
            assertEquals(0, status.code)
            assertEquals("ok", status.message)
        }
        // the black-box callback gets the box, and "" for no result
        val forwarder = RiskResultForwarder { boxes += it }
        forwarder.onResult(infos[0])
        forwarder.onResult(null)
        assertEquals(listOf("box-1", ""), boxes)
        // a result without its code cannot become device info
        assertTrue(runCatching { RiskSdkBridge.toDeviceInfo(engineMap(null)) }.exceptionOrNull() is NullPointerException)
    }

    @Test
    fun errorCodeListenerGetsOnlyThreeArgumentCallsWithItsName() {
        val got = mutableListOf<Pair<Int?, String>>()
        val handler = ResultCallbackHandler(TDErrorCodeCallback { code, message -> got += code to message })
        val calls = listOf(arrayOf<Any?>("wrong", 1, "a"), arrayOf<Any?>(null, 2, "b"), arrayOf<Any?>(3, "c"))
        calls.forEach { assertNull(handler.invoke(null, null, it)) }
        assertEquals(emptyList<Pair<Int?, String>>(), got)
    }

    @Test
    fun networkUpRetriesTheLoadOnce() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(NetworkType.decode("5320253932292265713a38302b352f35292e6f402d2f29392f233e243e2c3732363b23283a3a3e", 0))
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val action = Intent(ActionReceiver.decodeStr("6e3a3f232833387f753e246f7839343575583934353e3322282a2a283833293e3c3a3c37", 52))
        var retries = 0
        val receiver = ActionReceiver { retries++ }
        app.registerReceiver(receiver, IntentFilter(action.action))
        network.setDefaultNetworkActive(false)
        receiver.onReceive(app, action)
        assertEquals(0, retries)
        network.setDefaultNetworkActive(true)
        receiver.onReceive(app, action)
        receiver.onReceive(app, action)
        assertEquals(1, retries)
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver })
    }
}
