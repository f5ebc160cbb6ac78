package sdkcore

import analytics.AnalyticsManager
import analytics.EventType
import app.config.LogLevel
import analyticsevents.LogEventMapper
import app.config2.ConfigIdentifiers
import app.integration.IntegrationFactory
import datastorage.DataStorageFactory
import integration.Integration
import integration.IntegrationIdentifiers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.PersistenceMetadata
import java.io.File
import java.util.Date

/** Secure storage, analytics posting and the configuration asset. */
@RunWith(RobolectricTestRunner::class)
class StorageAndAssetsTest {
    private val page = SdkPage()

    @After
    fun stop() = page.server.stop()

    @Test
    fun secureStorageWritesReadsBackAndExpires() = runBlocking {
        val storage = DataStorageFactory.createDataStorage(true, page.container)
        storage.putDataWithCallback("token", "abc", PersistenceMetadata(Date(System.currentTimeMillis() + 60_000)))
        assertEquals("abc", storage.getData("token").getOrNull())
        storage.putDataWithCallback("old", "x", PersistenceMetadata(Date(System.currentTimeMillis() - 1_000)))
        assertNull(storage.getData("old").getOrNull())
        val stored = File(page.app.filesDir, "datastore").walk().filter { it.isFile }.joinToString { it.readText(Charsets.ISO_8859_1) }
        assertTrue("value is stored encrypted", !stored.contains("abc"))
    }

    @Test
    fun analyticsEventIsPostedToEndpoint() {
        val path = "POST /v1/in-app/inappsdk-android-v2.9.1/componentThemeSet"
        repeat(2) { page.container.analyticsManager.logEvent(LogEventMapper.fromEvent(EventType.COMPONENT_THEME_SET)) }
        assertNotNull(page.server.awaitRequest(path))
        // both requests of this process carry its one instance id
        repeat(500) { if (page.server.requests.count { it.startsWith(path) } < 2) Thread.sleep(20) }
        val ids = page.server.requests.filter { it.startsWith(path) }.map { it.substringAfter("iid=").substringBefore('&') }
        assertEquals(listOf(ids[0], ids[0]), ids)
    }

    @Test
    fun configIsFetchedStoredAndReadBack() {
        val config = page.container.configManager
        assertNotNull(page.server.awaitRequest("GET /config/v1/alternative-1/config.json"))
        repeat(500) { if (page.container.configFile?.meta?.version != "served") Thread.sleep(20) }
        assertEquals("served", page.container.configFile?.meta?.version)
        assertTrue(File(page.app.filesDir, "klarna_msdk_config.json").readText().contains("\"served\""))
        assertTrue(File(page.app.filesDir, "klarna_msdk_config.preconditions").readText().contains("Last-Modified"))
        assertEquals("served", (config.persistedConfig.loadFromPersistence()?.data as app.config2.ConfigFile).meta.version)
    }

    @Test
    fun bundledConfigIsUsedWhenServerDoesNotAnswer() {
        val stored = File(page.app.filesDir, "klarna_msdk_config.json")
        page.container.configManager
        repeat(500) { if (!stored.readText().contains("served")) Thread.sleep(20) }
        page.server.stop()
        stored.delete()
        // the bundled configuration names no analytics endpoint: send nothing to the built-in one
        AnalyticsManager.setLogLevel(LogLevel.OFF)
        try {
            val container = IntegrationFactory.createIntegration(Integration.Payments(false), IntegrationIdentifiers.create(), page.layout)
            assertEquals("bundled", container.configFile?.meta?.version)
        } finally {
            AnalyticsManager.setLogLevel(LogLevel.INFO)
        }
        assertEquals(page.server.url, System.getProperty(ConfigIdentifiers.CDN_URL_PROPERTY))
    }
}
