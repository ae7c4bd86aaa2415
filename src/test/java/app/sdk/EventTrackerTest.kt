/*
 * Tests of the config sync and event batching against the fake gateway. init posts the manifest
 * merchant id to /sdk/config and stores the returned config and batch size. Events are posted once
 * a batch is full. A sync that cannot reach the gateway stores nothing and throws nothing.
 */
package app.sdk

import analytics.ConfigProvider
import app.storage.ProductionStore
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.FlutterHost

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    private val host = FlutterHost()
    /**
     * A getter, so each use reads the factory made by the latest init.
     */
    private val objectFactory get() = SdkHelper.getFactory()
    private fun syncedConfig() = objectFactory.get(ConfigProvider::class.java).getSdkConfig()

    @Test
    fun initSyncsTheConfigAndItsBatchSize() {
        host.setManifestMerchantId("M7")
        host.startGateway(eventBatchSize = 3).use { gateway ->
            host.init()
            // The sync can finish after init returns, so the test polls for the stored config.
            host.awaitUntil { syncedConfig() != null }

            assertEquals("M7", gateway.received.last { it.first.endsWith("/sdk/config") }.second.getString("merchantId"))
            assertEquals("M7", JSONObject(syncedConfig()!!).getString("merchantId"))
            assertEquals(3, objectFactory.get(ProductionStore::class.java).batchSize)
        }
    }

    @Test
    fun aFullBatchIsPostedWithItsEvents() {
        host.setManifestMerchantId("M7")
        host.startGateway(eventBatchSize = 2).use { gateway ->
            host.initAndSync()
            val tracker = objectFactory.get(EventTracker::class.java)

            // An earlier batch may still be open: FIRST completes it, or SECOND completes FIRST's.
            tracker.sendEvent(tracker.createTimedEvent("FIRST").addEventData("step", 1))
            tracker.sendEvent(tracker.createTimedEvent("SECOND").addEventData("step", 2))
            host.awaitUntil { gateway.batches().any { it.toString().contains("FIRST") } }

            val batch = gateway.batches().first { it.toString().contains("FIRST") }
            val events = batch.getJSONArray("events")
            val first = List(events.length()) { events.getJSONObject(it) }.first { it.getString("eventName") == "FIRST" }
            // The batch holds FIRST and at least one more event, and earlier events may share it.
            assertTrue(events.length() >= 2)
            assertEquals("FIRST", first.getString("eventName"))
            assertEquals(1, first.getJSONObject("eventData").getInt("step"))
            assertTrue(first.getLong("eventTime") > 0)
            assertEquals("M7", batch.getString("merchantId"))
            assertEquals("APP_SDK", batch.getString("source"))
        }
    }

    @Test
    fun aSyncWithTheGatewayDownLeavesNoConfigAndNoException() {
        host.startGateway().use {
            host.initAndSync()
        }
        // Clearing the preferences removes the config from the first sync, so a null below can
        // come only from the second sync.
        objectFactory.get(ProductionStore::class.java).preferences.edit().clear().commit()

        // The gateway is closed by now, so this sync fails, and it must return without throwing.
        runBlocking { SdkHelper.syncSdkConfig() }

        assertNull(syncedConfig())
    }
}
