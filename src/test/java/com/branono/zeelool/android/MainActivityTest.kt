package com.branono.zeelool.android

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Answers of a Dart-side call, as the start command reports them. */
    class Reply : MethodChannel.Result {
        val answers = mutableListOf<String>()
        override fun success(result: Any?) { answers += "success $result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error $errorCode $errorMessage" }
        override fun notImplemented() { answers += "notImplemented" }
    }

    @Test
    fun startsThroughRegistrantAndRoutesCalls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        val reply = Reply()
        dart.dispatch("no_such_channel", MethodCall("anything", null), reply)
        // the registrant's plugins answer on their channels
        dart.dispatch("cmp_sdk", MethodCall("createInstance", mapOf("id" to "c1")), reply)
        dart.dispatch("flutter_native_ar_try_on", MethodCall("Flutter_To_Native_Is_Enable_AR", null), reply)
        repeat(250) { if (reply.answers.size < 3) { Thread.sleep(20); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle() } }
        assertEquals("notImplemented", reply.answers[0])
        assertTrue(reply.answers.any { it.startsWith("error INVALID_ARGUMENTS") })
        assertTrue("success true" in reply.answers)
    }
}
