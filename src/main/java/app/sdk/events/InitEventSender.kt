/*
 * Sends one SDK_API_CALLED event tagged INIT, carrying the manifest merchant and app ids and the
 * SDK environment name read from ObjectFactory values. Missing ids are sent as empty strings.
 */
package app.sdk.events

import app.logging.Logger
import app.sdk.EventTracker
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import com.valdano.intent.sdk.api.models.SdkEnvironment

object InitEventSender {
    fun sendInitEvent(objectFactory: ObjectFactory) {
        val merchantId = ObjectFactory.getValue("com.valdano.android.sdk.MerchantId") as String?
        val appId = ObjectFactory.getValue("com.valdano.android.sdk.AppId") as String?
        val sdkEnv = ObjectFactory.getValue("merchantSdkEnv") as SdkEnvironment

        val pairs: Map<String, String> = mapOf(
            "manifestMerchantId" to (merchantId ?: ""),
            "manifestAppId" to (appId ?: ""),
            "sdkEnvKey" to sdkEnv.name
        )

        // The sdkApiName entry goes in first and the three manifest entries follow, so they are
        // added to the event in that order.
        val eventData = mutableMapOf("sdkApiName" to "INIT")
        if (pairs.isNotEmpty()) {
            eventData.putAll(pairs)
        }

        // Any exception, including SdkNotInitializedException when SdkHelper has no factory, is
        // caught here and passed to Logger.error, which writes nothing.
        try {
            val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
            val event = eventTracker.createTimedEvent("SDK_API_CALLED")
            for (entry in eventData.entries) {
                event.addEventData(entry.key, entry.value)
            }
            eventTracker.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
