/*
 * Forwards page calls to the BridgeCallback passed in the "bridgeCallback" param; without one,
 * every call does nothing. openAppIntent launches a VIEW intent. When the app answers, it records
 * the outcome through BridgeResponses and calls back into the page with a script.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import analytics.UpiResponse
import app.callback.BridgeCallback
import app.mapping.BridgeResponses
import app.sdk.ConfigMap
import app.sdk.ObjectFactory
import app.sdk.script.ScriptRequest
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import org.json.JSONObject

/** The checkout page's "NativeSDK": ends the payment and opens apps for the page. */
class NativeSdkBridge : ObjectFactoryInitializationStrategy {
    private var bridgeCallback: BridgeCallback? = null

    override fun isSingleton(): Boolean = false

    override fun init(sdkContext: ObjectFactory?, params: ConfigMap?) {
        // A missing param gives null; a value of another type throws ClassCastException.
        bridgeCallback = params?.get("bridgeCallback") as BridgeCallback?
    }

    @JavascriptInterface
    fun sendResult(result: String?) {
        bridgeCallback?.onPageResult(result)
    }

    /**
     * Opens uri in packageName (any app when null); the app's answer is tracked and passed to
     * the page's function jsCallback as its result ("SUCCESS" or "FAILURE") and response text.
     */
    @JavascriptInterface
    fun openAppIntent(uri: String, packageName: String?, jsCallback: String) {
        // setPackage(null) leaves the intent implicit, so the system picks the handling app.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)
        bridgeCallback?.openAppIntent(intent) { answer ->
            val result = if (answer.resultCode == Activity.RESULT_OK) "SUCCESS" else "FAILURE"
            val response = UpiResponse.from(answer.data)?.toString()
            BridgeResponses.sendBridgeResponse(result, response)
            // JSONObject.quote escapes the text and wraps it in double quotes, so SUCCESS and a"b
            // become "SUCCESS", "a\"b": valid JavaScript string literals. A missing response is
            // sent as empty quotes.
            val arguments = "${JSONObject.quote(result)}, ${JSONObject.quote(response.orEmpty())}"
            // The script reads like onPay("SUCCESS", "Status=SUCCESS"), with jsCallback inserted
            // exactly as the page passed it.
            bridgeCallback?.answerPage(ScriptRequest("$jsCallback($arguments)"))
        }
    }
}
