/*
 * Holds config text set from native code and returns it unchanged to the page; the value is null
 * until set.
 */
package app.paypage

import android.webkit.JavascriptInterface

/** Gives the checkout page, as "PayPageContext", the SDK config that was synced. */
class PayPageContext {
    private var config: String? = null

    fun setConfigValue(config: String?) {
        this.config = config
    }

    @JavascriptInterface
    fun getSdkConfig(): String? = config
}
