/*
 * Hosts the payment page in a WebView and connects it to native code. onViewCreated takes the
 * object factory from the arguments, builds the bridges from its config, registers them as
 * JavaScript interfaces and loads the URL. Scripts that arrive through the shared WebViewModel or
 * through the client callback run on the UI thread. onDestroy removes the interfaces under the
 * same names before it destroys the WebView and releases the factory, so the two sets of names
 * must stay in step.
 */
package app.pay.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import analytics.ConfigProvider
import app.bridge.DataStoreBridge
import app.bridge.NativeSdkBridge
import app.bridge.SmsPermissionBridge
import app.callback.BridgeCallback
import app.mapping.PackageUtils
import app.paypage.PayPageContext
import app.sdk.ConfigMap
import app.sdk.ObjectFactory
import app.sdk.script.BaseRequest
import app.sdk.script.ScriptRequest
import app.viewmodel.WebViewModel
import app.webchrome.PayChromeClient
import app.webview.PaymentWebViewClient
import app.webview.PaymentWebviewClientCallback
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.widgets.PhWebView

class PayWebFragment : Fragment(), PaymentWebviewClientCallback {
    private lateinit var webView: PhWebView
    private lateinit var objectFactory: ObjectFactory
    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = requireView().findViewById<PhWebView>(R.id.webView)
        // The fragment must be created with a data_factory parcelable in its arguments, or this
        // non-null assertion throws.
        objectFactory = arguments?.getParcelable<ObjectFactory>("data_factory")!!
        // The model is scoped to the activity, so results posted by other parts of the same
        // activity reach this fragment.
        webViewModel = ViewModelProvider(requireActivity()).get(WebViewModel::class.java)
        val configBundle = objectFactory.get(ConfigMap::class.java)
        // The callback goes into the config before the bridges are fetched, so they are built with
        // it.
        if (activity is BridgeCallback){
            configBundle.put("bridgeCallback", activity)
        }
        bridgeHandler = objectFactory.get(NativeSdkBridge::class.java, configBundle)
        dataStore = objectFactory.get(DataStoreBridge::class.java, configBundle)
        webView.settings.mixedContentMode = MIXED_CONTENT_MODE
        webView.setWebChromeClient(PayChromeClient())
        // Reuse a stored page context if one exists, otherwise start a fresh one
        val payPageContext:PayPageContext = objectFactory.get("payPageContext") as PayPageContext? ?: PayPageContext()

        payPageContext.setConfigValue(objectFactory.get(ConfigProvider::class.java).getSdkConfig())
        // Each object is exposed to page scripts as a global under the given name.
        webView.addJavascriptInterface(payPageContext, "PayPageContext")
        webView.addJavascriptInterface(dataStore, "NativeStore")

        webView.addJavascriptInterface(bridgeHandler, "NativeSDK")
        // One instance serves both the SMSManager and the PermissionManager names.
        webView.addJavascriptInterface(smsPermissionBridge, "SMSManager")
        webView.addJavascriptInterface(smsPermissionBridge, "PermissionManager")

        webView.setWebViewClient(PaymentWebViewClient(this))
        // The whole cache is cleared before loading, and cacheMode below then applies normal
        // caching from that point on.
        webView.clearCache(true)
        // Back/forward state is restored only when the fragment is being re-created.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState)
        }
        // Observation is tied to the view lifecycle, so it stops when the view is destroyed.
        webViewModel.result.observe(viewLifecycleOwner) { baseRequest ->
            handleResult(baseRequest)
        }

        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        val url = arguments?.getString("URL")
        webView.loadUrl(url)
    }
     override fun runScript(script: String?) {
        // Callers may be on any thread, but evaluateJavascript must run on the UI thread. The
        // script must be non-null.
        requireActivity().runOnUiThread(Runnable { evaluateScript(script!!) })
    }
    private fun evaluateScript(script: String) {
        webView.evaluateJavascript(script) { value: String? ->
            onScriptResult(value)
        }
    }
    /**
     * Values that scripts return are discarded.
     */
    private fun onScriptResult(value: String?) {}
    lateinit var webViewModel: WebViewModel
    private lateinit var dataStore: DataStoreBridge
    private lateinit var bridgeHandler: NativeSdkBridge

    private fun handleResult(request: BaseRequest) {
        // Request types other than ScriptRequest are ignored.
        if (request is ScriptRequest) {
            runScript(request.javaScript)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }
    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // Saves the WebView history into the bundle that onViewCreated restores from.
        webView.saveState(state)
    }
    private val smsPermissionBridge = SmsPermissionBridge()
    override fun onStop() {
        webView.removeAllViews()
        super.onStop()
    }
    override fun onDestroy() {
        webView.removeAllViews()
        webView.stopLoading()
        webView.setWebChromeClient(null)

        // These names match the ones registered in onViewCreated.
        webView.removeJavascriptInterface("NativeSDK")
        webView.removeJavascriptInterface("NativeStore")
        webView.removeJavascriptInterface("SMSManager")
        webView.removeJavascriptInterface("PermissionManager")
        webView.removeJavascriptInterface("PayPageContext")

        webView.clearHistory()
        webView.destroy()
        // The factory is released only after the WebView has been destroyed.
        PackageUtils.release(this.objectFactory)
        super.onDestroy()
    }

    companion object {
        /**
         * Blocks HTTP resources from loading on HTTPS pages.
         */
        const val MIXED_CONTENT_MODE = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
}
