/*
 * Stores the merchant order id in ObjectFactory values, then sends one SDK_API_CALLED event with
 * the API name and the request details. Failures while sending are caught and passed to
 * Logger.error, which writes nothing.
 */
package app.sdk.pgv2

import app.logging.Logger
import app.mapping.PaymentModeMapper
import app.mapping.SdkApiName
import app.sdk.EventTracker
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import analytics.TimedEvent

internal object PaymentEventSender {
    fun sendPaymentEvent(
        objectFactory: ObjectFactory,
        orderId: String,
        packageName: String?,
        paymentModeType: String,
        merchantRequest: String,
        sdkApiName: SdkApiName,
        paymentModeDetailsType: Int,
    ) {
        val sdkApiName = sdkApiName.name
        // The order id is stored before the try, so it is kept even when the event cannot be sent.
        ObjectFactory.setValue("merchantOrderId", orderId)
        var paymentModeDetails: String? = null

        // A detail type of 0 means no details, so the value stays null and is sent as an empty
        // string.
        if (paymentModeDetailsType != 0) {
            paymentModeDetails = PaymentModeMapper.map(paymentModeDetailsType)
        }

        // A null package name also becomes an empty string, so every event value is a non-null
        // String.
        val parameterMap: Map<String, String> = mapOf(
            "merchantRequest" to merchantRequest,
            "packageName" to (packageName ?: ""),
            "paymentModeType" to paymentModeType,
            "paymentModeDetails" to (paymentModeDetails ?: ""),
        )

        try {
            val eventTracker: EventTracker =
                SdkHelper.getFactory().get(EventTracker::class.java)
            // The sdkApiName entry goes in first and the parameter entries follow, so events
            // receive them in that order.
            val genericEventData = mutableMapOf("sdkApiName" to sdkApiName)
            if (parameterMap.isNotEmpty()) {
                genericEventData.putAll(parameterMap)
            }
            val event: TimedEvent =
                eventTracker.createTimedEvent("SDK_API_CALLED")
            for (entry in genericEventData.entries) {
                event.addEventData(entry.key, entry.value)
            }
            eventTracker.sendEvent(event)
        } catch (ex: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
