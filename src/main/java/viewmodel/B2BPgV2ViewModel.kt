/*
 * Runs a payment request against the gateway: start either parses an answer it is given or posts
 * /sdk/order with the request's token and payment mode on the IO dispatcher, and parse turns the
 * JSON into one ApiResponse that is posted to result inside a ResultWrapper.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import app.config.HttpEngine
import app.config.HttpResult
import app.config.NetworkRequestsKt
import app.paypage.PayPageContext
import app.sdk.ObjectFactory
import app.sdk.pgv2.request.B2bPgV2RequestInternal
import events.ApiResponse
import events.CollectEvent
import events.ErrorResult
import events.OpenAppEvent
import events.ParseErrorResult
import events.ResultWrapper
import events.WebViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class B2BPgV2ViewModel(objectFactory: ObjectFactory, extras: Bundle?) : B2BPViewModel(objectFactory, extras) {
    val request = extras?.getSerializable("request") as B2bPgV2RequestInternal

    /** Safe to call from any thread: every value is posted. */
    override fun start(response: String?, showLoader: Boolean) {
        // A non-blank answer is parsed on the caller's thread with no loader and no network call,
        // and response keeps its earlier value.
        if (!response.isNullOrBlank()) {
            result.postValue(ResultWrapper(parse(response)))
            return
        }
        loaderVisible.postValue(showLoader)
        viewModelScope.launch(Dispatchers.IO) {
            val parsed = try {
                val params = linkedMapOf<Any, Any?>(
                    "token" to request.token,
                    "paymentMode" to ObjectFactory.parseJson(request.paymentModeJson),
                )
                // The block returns either the HttpResult at once or the suspension marker, in
                // which case the coroutine waits until request resumes it.
                val fetched = suspendCoroutineUninterceptedOrReturn<HttpResult> {
                    NetworkRequestsKt.request(0, HttpEngine(), "/sdk/order", params, it)
                }
                // Stored before parsing, so the raw body is kept even when parse reports an error.
                this@B2BPgV2ViewModel.response = fetched.body
                parse(fetched.body)
            } catch (e: Exception) {
                ErrorResult(e.message)
            }
            // On both paths the loader is switched off before the result is posted.
            loaderVisible.postValue(false)
            result.postValue(ResultWrapper(parsed))
        }
    }

    /**
     * {"success":false,"message":…} is the gateway's error; otherwise data.type INTENT (intentUrl),
     * COLLECT or REDIRECT (redirectUrl) says how the payment goes on.
     */
    private fun parse(text: String): ApiResponse {
        val json = ObjectFactory.parseJson(text) ?: return ParseErrorResult("unreadable response: $text")
        // A missing success counts as false and a missing message as empty, so {"success":false}
        // gives an ErrorResult with an empty message.
        if (!json.optBoolean("success")) return ErrorResult(json.optString("message"))
        return try {
            val data = json.getJSONObject("data")
            when (val type = data.getString("type")) {
                "INTENT" -> OpenAppEvent(data.getString("intentUrl"), targetPackageName)
                "COLLECT" -> CollectEvent
                "REDIRECT" -> WebViewEvent(data.getString("redirectUrl"), PayPageContext())
                else -> ParseErrorResult("unknown response type: $type")
            }
        } catch (e: JSONException) {
            ParseErrorResult(e.message)
        }
    }
}
