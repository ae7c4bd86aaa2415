/*
 * Handles payment-page web content: load errors are only logged, and every navigation request is
 * loaded into the same WebView rather than being handed elsewhere.
 */
package app.webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.logging.Logger

class PaymentWebViewClient(val callback: PaymentWebviewClientCallback) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    /**
     * Nothing is shown to the user here; the base handling runs, then the error and URL are
     * logged.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        Logger.debug("WebviewClient", "WEBVIEW ERROR $error ${request.url}")
        Logger.debug("WebFragment", "onReceivedError")
    }

    /**
     * Loads the requested URL into this same view, then tells the view that the load is handled.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        view.loadUrl(request.url.toString())
        // Returning true stops the WebView from running its own load, so the explicit loadUrl
        // above is the only one.
        return true
    }
}
