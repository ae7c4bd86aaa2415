/*
 * Exposes string get and put on one preference store to JavaScript. init picks the store once for
 * each instance, so the environment at creation decides which store all later calls use. Because
 * isSingleton is false, every factory request makes a fresh bridge with its own choice.
 */
package app.bridge

import android.webkit.JavascriptInterface
import app.sdk.ConfigMap
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import app.storage.PreferenceStore
import app.storage.ProductionStore
import app.storage.SandboxStore
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

/** The checkout page's "NativeStore": the sandbox store in test environments, else production's. */
class DataStoreBridge : ObjectFactoryInitializationStrategy {
    private lateinit var store: PreferenceStore

    override fun isSingleton(): Boolean = false

    override fun init(sdkContext: ObjectFactory, params: ConfigMap?) {
        store = if (SdkHelper.isTestEnv(sdkContext)) {
            sdkContext.get(SandboxStore::class.java)
        } else {
            sdkContext.get(ProductionStore::class.java)
        }
    }

    /**
     * Returns null for a key that was never written.
     */
    @JavascriptInterface
    fun getString(key: String): String? = store.preferences.getString(key, null)

    @JavascriptInterface
    fun putString(key: String, value: String?) {
        store.putString(key, value)
    }
}
