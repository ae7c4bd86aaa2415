/*
 * Tests of the plug-in's method calls. init sets the environment, flow id and logging and sends an
 * INIT tracking event, and getInstalledApps returns the UPI apps as a JSON array. Calls before
 * init, with an unknown environment or to an unknown method get error text or notImplemented.
 */
package com.valdano.phonepe_payment_sdk

import app.logging.Logger
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import app.storage.ProductionStore
import com.valdano.intent.sdk.api.models.SdkEnvironment
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.FlutterHost

@RunWith(RobolectricTestRunner::class)
class PaymentSdkPluginTest {
    private val host = FlutterHost()

    @Test
    fun initSetsEnvironmentFlowIdAndLoggingAndSendsTheInitEvent() {
        host.startGateway().use { gateway ->
            host.setManifestMerchantId("M1")
            ObjectFactory.context = host.app
            // The context is set first so ObjectFactory can reach the store, and the batch size of
            // one makes the INIT event go out alone.
            ObjectFactory().get(ProductionStore::class.java).setBatchSize(1)

            assertEquals(true, host.init().value)

            val objectFactory = SdkHelper.getFactory()
            // host.init's default arguments select the SANDBOX environment.
            assertEquals(SdkEnvironment.SANDBOX, SdkHelper.getEnv(objectFactory))
            assertEquals("flow1", ObjectFactory.getValue("flowId"))
            assertTrue(Logger.config.enabled && SdkLogger.isEnabled)
            host.awaitUntil { gateway.batches().any { it.toString().contains("\"INIT\"") } }
            val event = gateway.events().last { it.getJSONObject("eventData").optString("sdkApiName") == "INIT" }
            assertEquals("SDK_API_CALLED", event.getString("eventName"))
            assertEquals("M1", event.getJSONObject("eventData").getString("manifestMerchantId"))
            assertEquals("SANDBOX", event.getJSONObject("eventData").getString("sdkEnvKey"))
        }
    }

    @Test
    fun getInstalledAppsListsTheUpiAppsWithVersionsAsText() {
        host.installUpiApp("com.upi.one", "UPI One", 12)
        host.installUpiApp("com.upi.two", "UPI Two", 7)
        host.startGateway().use { host.init() }

        val apps = JSONArray(host.call("getInstalledApps").value as String)

        val byPackage = List(apps.length()) { apps.getJSONObject(it) }.associateBy { it.getString("packageName") }
        assertEquals(setOf("com.upi.one", "com.upi.two"), byPackage.keys)
        assertEquals("UPI One", byPackage.getValue("com.upi.one").getString("applicationName"))
        // Version codes come back as text, so 12 is "12".
        assertEquals("12", byPackage.getValue("com.upi.one").get("version"))
        assertEquals("7", byPackage.getValue("com.upi.two").get("version"))
    }

    @Test
    fun failuresBeforeInitAndForUnknownCallsAndEnvironments() {
        // Clearing the factory puts the plug-in back into its uninitialised state.
        SdkHelper.factory = null
        assertTrue((host.call("getInstalledApps").value as String).startsWith("error FAILURE: Please, Initialize"))

        // The message is Enum.valueOf's own, with error FAILURE in front.
        assertEquals("error FAILURE: No enum constant ${SdkEnvironment::class.java.name}.MOON", host.init("MOON").value)
        assertEquals("notImplemented", host.call("refund").value)
    }
}
