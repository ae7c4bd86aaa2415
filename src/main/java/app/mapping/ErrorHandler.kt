/*
 * Logs runtime errors through a singleton that the object factory builds. init must run before
 * logError, because it sets the tracker. logError always writes to the log, and when
 * CaseMatcher.matches(1, 2) holds it also sends a RUNTIME_ERROR event and then throws.
 */
package app.mapping

import analytics.CaseMatcher
import app.logging.Logger
import app.sdk.ConfigMap
import app.sdk.EventTracker
import app.sdk.ObjectFactory
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

class ErrorHandler : ObjectFactoryInitializationStrategy {
    override fun isSingleton(): Boolean {
        return true
    }

    override fun init(factory: ObjectFactory?, initializationBundle: ConfigMap) {
        eventTracker = factory!!.get(EventTracker::class.java)
    }


    private lateinit var eventTracker: EventTracker

    fun logError(tag: String, errorMessage: String) {
        val msg = "msg : $errorMessage"
        Logger.error(tag, msg)
        if (CaseMatcher.matches(1, 2)) {
            val formattedMessage =
                String.format("tag = {%s}, errorMessage = {%s}", tag, errorMessage)
            eventTracker.sendEvent(
                eventTracker.createTimedEvent("RUNTIME_ERROR").addEventData("errorMessage", formattedMessage)
            )
            // The throw comes after sendEvent, so the event is sent before the caller's flow is
            // aborted.
            throw RuntimeException(errorMessage)
        }
    }
}
