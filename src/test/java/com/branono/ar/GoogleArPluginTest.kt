package com.branono.ar

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Environment
import android.os.Looper
import android.view.ViewGroup
import com.blankj.utilcode.util.SPUtils
import com.branono.zeelool.android.MainActivity
import io.flutter.host.GlThread
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GoogleArPluginTest {
    class Reply : MethodChannel.Result {
        val answers = mutableListOf<Any?>()
        override fun success(result: Any?) { answers += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error $errorMessage" }
        override fun notImplemented() { answers += "notImplemented" }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val gl = GlThread()
    private lateinit var controller: ActivityController<MainActivity>
    private val sku1 = File("src/test/resources/ar/sku1").absolutePath

    @Before
    fun start() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        SPUtils.getInstance().clear()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun stop() {
        if (controller.get().isDestroyed) return
        call("flutter/platform_views", "dispose", mapOf("id" to 1))
        controller.pause().stop().destroy()
    }

    private fun call(channel: String, method: String, args: Any?) = Reply().also {
        controller.get().flutterEngine!!.dartExecutor.dispatch(channel, MethodCall(method, args), it)
    }

    private fun ar(method: String, args: Map<String, Any?> = emptyMap()) = call("flutter_native_ar_try_on", method, args)

    private fun createView(sku: String) = call(
        "flutter/platform_views", "create",
        mapOf("id" to 1, "viewType" to "ar_try_on_view", "params" to mapOf("sku_path" to sku, "isViewVisible" to false))
    )

    /** Runs the main looper and draws GL frames until the reply comes, at most [ms]. */
    private fun await(reply: Reply, ms: Long = 15000): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            gl.drawFrame(controller.get())
            if (reply.answers.isNotEmpty()) return true
            Thread.sleep(20)
        }
        return false
    }

    private fun arView(): ARSurfaceView {
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content)!!
        val surface = (0 until content.childCount).map { content.getChildAt(it) }.first { it is GLSurfaceView }
        return ReflectionHelpers.getField(surface, "mRenderer")
    }

    @Test
    fun supportChecksAnswerTrue() {
        for (method in listOf("Flutter_To_Native_Is_Enable_AR", "onResume")) {
            val reply = ar(method)
            assertTrue(await(reply))
            assertEquals(listOf(true), reply.answers)
        }
    }

    @Test
    fun shotIsAJpegInCacheThatTheAlbumCopies() {
        createView(sku1)
        val shot = ar("Flutter_To_Native_show_native_view_to_img")
        assertTrue(await(shot))
        val file = File(shot.answers.single() as String)
        assertEquals(app.cacheDir, file.parentFile)
        assertArrayEquals(byteArrayOf(-1, -40, -1), file.readBytes().copyOf(3))
        assertEquals(true, ar("Flutter_To_Native_save_img_to_Album", mapOf("imgPath" to file.path)).answers.single())
        val copy = File(Environment.getExternalStorageDirectory(), "Download").listFiles()!!.single()
        assertArrayEquals(file.readBytes(), copy.readBytes())
        assertEquals(false, ar("Flutter_To_Native_save_img_to_Album", mapOf("imgPath" to "/no/such.jpg")).answers.first())
    }

    @Test
    fun pausedViewTakesTheShotOnlyAfterResume() {
        createView(sku1)
        assertTrue(await(ar("Flutter_To_Native_show_native_view_to_img")))
        ar("onPause")
        val shot = ar("Flutter_To_Native_show_native_view_to_img")
        assertFalse(await(shot, 500))
        ar("onResume")
        assertTrue(await(shot))
    }

    @Test
    fun modelFolderIsReadOnlyWhenItHasColorPng() {
        createView(sku1)
        val noColor = File(app.cacheDir, "no_color").apply { mkdirs() }
        val noObj = File(app.cacheDir, "no_obj").apply { mkdirs() }
        File(sku1, "color.png").copyTo(File(noObj, "color.png"))
        fun errorsAfterChange(dir: String): Int {
            assertEquals(listOf(null), ar("Flutter_To_Native_Change_AR_Frame_Model", mapOf("path" to dir)).answers)
            return ShadowLog.getLogsForTag("ObjectRenderer").size
        }
        assertEquals(0, errorsAfterChange(File("src/test/resources/ar/sku2").absolutePath))
        assertEquals(0, errorsAfterChange(noColor.path))
        assertEquals(3, errorsAfterChange(noObj.path))
    }

    @Test
    fun arCorePackageChangeStartsTheSessionThatWaitedForCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        createView(sku1)
        assertEquals(Manifest.permission.CAMERA, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.single())
        val shot = ar("Flutter_To_Native_show_native_view_to_img")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.other")))
        assertFalse(await(shot, 500))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.google.ar.core")))
        assertTrue(await(shot))
    }

    @Test
    fun detachedViewClosesItsSession() {
        createView(sku1)
        assertTrue(await(ar("Flutter_To_Native_show_native_view_to_img")))
        val view = arView()
        controller.pause().stop().destroy()
        val end = System.currentTimeMillis() + 15000
        while (ReflectionHelpers.getField<Any?>(view, "session") != null && System.currentTimeMillis() < end) Thread.sleep(20)
        assertNull(ReflectionHelpers.getField<Any?>(view, "session"))
    }

    @Test
    fun permissionResultIsConsumedOnlyWhenANonCameraRequestIsDenied() {
        val plugins = controller.get().flutterEngine!!.plugins
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        assertFalse(plugins.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), denied))
        assertTrue(plugins.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied))
        assertFalse(plugins.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }
}
