/*
 * Reports a bridge response to analytics as one timed event carrying the result and the response
 * text, and logs instead of throwing if the tracker can't be obtained or the send fails.
 */
package app.mapping

import app.sdk.EventTracker
import app.sdk.SdkHelper
import app.logging.Logger

object BridgeResponses {

    fun sendBridgeResponse(result: String, response: String?) {
        // A null response is sent as an empty string, so every event carries both keys.
        val eventData = mapOf(
            "result" to result,
            "response" to (response ?: "")
        )
        val ANALYTICS_KEY = "BRIDGE_INVOKE_APP_INTENT_RESPONSE_RETURNED"
        try {
            val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
            val event = eventTracker.createTimedEvent(ANALYTICS_KEY)
            eventData.forEach { (key, value) -> event.addEventData(key, value) }
            eventTracker.sendEvent(event)
        } catch (e: java.lang.Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
