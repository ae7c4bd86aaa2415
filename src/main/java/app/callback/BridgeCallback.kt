package app.callback

import android.content.Intent
import androidx.activity.result.ActivityResult
import app.sdk.script.BaseRequest

/** What the checkout page's bridges ask of the payment screen. */
interface BridgeCallback {
    /** Ends the payment with the page's result. */
    fun onPageResult(result: String?)

    /** Opens intent for the page and hands the app's answer to onAnswer. */
    fun openAppIntent(intent: Intent, onAnswer: (ActivityResult) -> Unit)

    /** Sends request to the page. */
    fun answerPage(request: BaseRequest)
}
