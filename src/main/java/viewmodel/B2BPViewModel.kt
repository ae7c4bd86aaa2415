/*
 * Holds the payment screen's state as LiveData for the screen to observe: subclasses post the
 * parsed gateway answer or an exit to result and toggle loaderVisible, while reportError tracks
 * apps that could not be opened.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.logging.Logger
import app.sdk.EventTracker
import app.sdk.ObjectFactory
import events.UiEvent

/** A transaction state's message for the merchant. */
class TxnStatus(val errorMessage: String)

/**
 * The payment screen's state: the gateway's parsed answer or the exit in result, the loader, the
 * raw answer in response.
 */
abstract class B2BPViewModel(protected val objectFactory: ObjectFactory, extras: Bundle?) : ViewModel() {
    val result = MutableLiveData<UiEvent>()
    val loaderVisible = MutableLiveData<Boolean>()
    var response: String? = null
    val repository = mapOf("FAILED" to TxnStatus("Payment was cancelled in the UPI app"))
    /**
     * Read once from the launch extras; null when the extras or the key are absent.
     */
    val targetPackageName: String? = extras?.getString("openIntentWithApp")

    /** Parses response when one is given, else fetches it from the payment gateway. */
    abstract fun start(response: String?, showLoader: Boolean)

    /**
     * Builds and sends a B2B_PG_OPEN_APP_FOR_INTENT_FAILED event; exceptions from the tracker are
     * only logged and never rethrown, so the caller goes on either way.
     */
    fun reportError(url: String?, packageName: String?, reason: String) {
        try {
            val eventTracker = objectFactory.get(EventTracker::class.java)
            val event = eventTracker.createTimedEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED")
            event.addEventData("intentUri", url)
            event.addEventData("targetPackageName", packageName)
            event.addEventData("reason", reason)
            eventTracker.sendEvent(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
    }
}
