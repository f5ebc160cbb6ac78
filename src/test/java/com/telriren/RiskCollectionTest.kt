package com.telriren

import android.content.Context
import android.os.Binder
import android.os.Looper
import com.telriren.host.NativeLibrary
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The collection's own parts as ShieldBootstrap joins them: the vendor-ID probes behind slot 138,
 * the stored device ID behind slot 97 and the salt in slot 225. The native library is the
 * stand-in in stubs/host.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NativeLibrary::class])
class RiskCollectionTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        NativeLibrary.reset()
        TaskDispatcher.instance = null
    }

    @Test
    fun vendorProbeBindsAndReportsWhileAbsentServicesReportNothing() {
        val service = object : Binder(), IRiskInfoService {
            override fun getInfo() = "vendor-id-1"
            override fun asBinder() = this
        }
        service.attachInterface(service, ServiceConstants.decode("37262869773826342c3123636525203c372c2760602b3935202c26273d3c3d2e35202c614d270b3935202c06071d1c3d2e35202c", 93))
        val intent = ServiceBinder(app, null).createIntent()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service)
        TaskDispatcher.get().tryInit(app)
        shadowOf(Looper.getMainLooper()).idle()
        val report = JSONObject(ReportProvider(TaskDispatcher.get()).get() as String)
        assertTrue(report.toString(), report.toString().contains("vendor-id-1"))
        // the seven probes without a service add nothing
        assertEquals(1, TaskDispatcher.get().report.items.size)
    }

    @Test
    fun saltFillsItsSlot() {
        val bootstrap = ShieldBootstrap(app, SdkConfig().apply { sdkSalt = "s".repeat(300) })
        val latch = CountDownLatch(1)
        bootstrap.runExtraChecks(latch, TimingTracker(), null, null)
        latch.await(20, TimeUnit.SECONDS)
        // cut to its first 256 characters
        assertEquals("s".repeat(256), bootstrap.resultMapper.entry225.value)
    }

    private fun prefs() = app.getSharedPreferences(PrefsWriter.PREFS_NAME, Context.MODE_PRIVATE)

    private var prepares = 0

    private fun prepare(config: SdkConfig) = ShellBootstrap.prepare(app, config).also { prepares++ }

    /** Waits for the writers that each prepare starts: each asks native for both keys, as prepare does. */
    private fun writersDone() {
        repeat(100) { if (NativeLibrary.calls(3).size < 4 * prepares) Thread.sleep(20) }
        Thread.sleep(50)
    }

    /** prepare until both stored copies are there and agree (its writer runs on its own thread). */
    private fun prepareStored(config: SdkConfig): String {
        repeat(100) {
            val id = prepare(config)
            if (ShellBootstrap.flags and (0b110 or (0b11 shl 9)) == 0) return id
            Thread.sleep(20)
        }
        throw AssertionError("the device ID copies were not written")
    }

    @Test
    fun deviceIdIsWrittenAndKept() {
        NativeLibrary.answer(3) { "key-${(it as Array<*>)[0]}".padEnd(16, '0') }
        NativeLibrary.answer(2) { "id-" + (it as Array<*>)[0] }
        val config = SdkConfig()
        val first = prepare(config)
        writersDone()
        assertEquals(first, prepareStored(config))
        writersDone()
        assertEquals(1, NativeLibrary.calls(2).size)
        // a lost preference copy is restored from the file copy
        prefs().edit().clear().commit()
        assertEquals(first, prepare(config))
        assertEquals(0b10, ShellBootstrap.flags and 0b110)
        assertEquals(first, prepareStored(config))
        assertEquals(1, NativeLibrary.calls(2).size)
    }

    @Test
    fun storedCopiesThatDisagreeAreSettledOnOne() {
        NativeLibrary.answer(3) { "key-${(it as Array<*>)[0]}".padEnd(16, '0') }
        BackgroundTask(app, "id-a", false, false).run()
        val stored = prefs().all.toMap()
        BackgroundTask(app, "id-b", false, false).run()
        prefs().edit().apply { stored.forEach { (k, v) -> putString(k, v as String) } }.commit()
        // one copy each: the tie goes to the first id in order, and the file copy is flagged
        val config = SdkConfig()
        assertEquals("id-a", prepare(config))
        assertEquals(1 shl 10, ShellBootstrap.flags and (0b11 shl 9))
        assertEquals("id-a", prepareStored(config))
        assertEquals(0, NativeLibrary.calls(2).size)
    }
}
