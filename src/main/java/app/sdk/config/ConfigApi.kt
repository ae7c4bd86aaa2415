package app.sdk.config

import analytics.ConfigProvider
import app.config.HttpEngine
import app.config.HttpResult
import app.config.NetworkRequestsKt
import app.sdk.ObjectFactory
import app.storage.ProductionStore
import org.json.JSONObject
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

object ConfigApi {
    /**
     * Fetches the SDK config for the merchant, applies its event batch size, then stores it for
     * ConfigProvider. A failed call throws and leaves the stored config as it was.
     */
    suspend fun syncConfig(objectFactory: ObjectFactory) {
        // The merchant id is the one IntentSdk.init read from the manifest; it is null when the
        // meta-data is absent.
        val params = linkedMapOf<Any, Any?>(
            "merchantId" to ObjectFactory.getValue("com.valdano.android.sdk.MerchantId"),
        )
        val result = suspendCoroutineUninterceptedOrReturn<HttpResult> {
            NetworkRequestsKt.request(0, HttpEngine(), "/sdk/config", params, it)
        }
        // Throws IllegalStateException, for example "config sync failed with HTTP 500", before
        // anything is stored.
        check(result.isSuccess) { "config sync failed with HTTP ${result.code}" }
        // A body without a "data" object throws JSONException, which also happens before anything
        // is stored.
        val config = JSONObject(result.body).getJSONObject("data")
        val store = objectFactory.get(ProductionStore::class.java)
        // A missing eventBatchSize keeps the current size; {"eventBatchSize":5} sets it to 5.
        store.setBatchSize(config.optInt("eventBatchSize", store.batchSize))
        // Only the data object is stored, serialized again, not the whole body.
        store.putString(ConfigProvider.SDK_CONFIG_KEY, config.toString())
    }
}
