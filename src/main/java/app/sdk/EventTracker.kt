/*
 * Singleton collector. createTimedEvent builds a named event. sendEvent appends it to the current
 * batch and, once the batch reaches the stored batch size, detaches the batch and posts it on an
 * IO coroutine. The batch field is touched only inside synchronized(this), so each event lands in
 * exactly one batch and each full batch is posted once.
 */
package app.sdk

import analytics.EventBatch
import analytics.TimedEvent
import app.config.HttpEngine
import app.config.HttpResult
import app.config.NetworkRequestsKt
import app.logging.Logger
import app.storage.ProductionStore
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Builds analytics events and collects them in an EventBatch, which is posted to the events
 * endpoint, off the main thread, once it holds the configured batch size.
 */
class EventTracker : ObjectFactoryInitializationStrategy {
    private lateinit var objectFactory: ObjectFactory
    private var batch: EventBatch? = null

    override fun isSingleton(): Boolean = true

    override fun init(sdkContext: ObjectFactory, params: ConfigMap?) {
        objectFactory = sdkContext
    }

    fun createTimedEvent(name: String): TimedEvent =
        objectFactory.get(TimedEvent::class.java).apply { setValue("eventName", name) }

    fun sendEvent(event: TimedEvent) {
        val full = synchronized(this) {
            // The first event after a post creates a new batch through the factory.
            val current = batch ?: objectFactory.get(EventBatch::class.java).also { batch = it }
            // opt hands back the stored array itself, so put adds to the batch's JSON in place.
            val events = current.getValue("events") as JSONArray
            events.put(event.json)
            // With a batch size of 3, the first two events return here; the third brings the
            // length to 3 and the batch is posted. This return leaves sendEvent itself.
            if (events.length() < objectFactory.get(ProductionStore::class.java).batchSize) return
            // Clearing the field before posting means the next event starts a new batch, while the
            // detached one is posted alone.
            batch = null
            current
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The continuation passes into NetworkRequestsKt.request. A thrown failure is only
            // logged, and the batch's events are not queued again.
            try {
                val params = linkedMapOf<Any, Any>("batch" to full.json)
                suspendCoroutineUninterceptedOrReturn<HttpResult> {
                    NetworkRequestsKt.request(0, HttpEngine(), "/sdk/events", params, it)
                }
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in posting events: ${e.message}")
            }
        }
    }
}
