/*
 * Produces a mapping id for the app and builds environment-specific API URLs. Test environments
 * get a fixed constant. Otherwise a server mapping id is fetched through an SDK callback and
 * swapped for a locally generated "SIMP" id, which is stored per server id so repeat calls return
 * the same value.
 */
package app.mapping

import analytics.BaseModel
import analytics.MappingIdResponse
import app.sdk.api.RequestHolder
import com.valdano.intent.sdk.api.models.SdkEnvironment
import app.config.ApiHost
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import app.sdk.ObjectFactory
import sdk.SdkCallback
import app.sdk.SdkHelper
import app.storage.ProductionStore

object MappingIdRepository {

    suspend fun ensureMappingId(objectFactory: ObjectFactory): String? {
        if (SdkHelper.isTestEnv(objectFactory)) return ObjectFactory.TEST_MAPPING_ID
        val mappingId = fetchMappingId(objectFactory)
        // A null or blank server id is returned unchanged, and nothing is stored.
        if (mappingId.isNullOrBlank()) return mappingId

        val preferenceStore = objectFactory.get(ProductionStore::class.java)
        // The key includes the server id, so each distinct server id gets its own generated id.
        val key = "mappingId$mappingId"
        return if (preferenceStore.preferences.contains(key)) {
            preferenceStore.preferences.getString(key, "")
        } else {
            // A random UUID loses its four dashes and is uppercased, leaving 32 hex characters;
            // with the prefix, the id is 36 characters.
            val uuid = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.getDefault())
            val newMappingId = "SIMP$uuid"
            preferenceStore.putString(key, newMappingId)
            newMappingId
        }
    }

    suspend fun fetchMappingId(objectFactory: ObjectFactory): String? {
        val requestHolder = RequestHolder(objectFactory)
        // Suspends until SdkCallback resumes the continuation with the raw response string.
        val sdkResponse: String = suspendCoroutine { continuation ->
            SdkHelper.sendAppCommStarted(objectFactory, requestHolder, SdkCallback(continuation))
        }

        // A failed parse or a missing "mappingId" entry yields null.
        val sdkResp = BaseModel.fromJson(sdkResponse, objectFactory, MappingIdResponse::class.java) as MappingIdResponse?
        return sdkResp?.get("mappingId") as String?
    }

    @JvmStatic
    fun buildApiUrl(objectFactory: ObjectFactory, apiPath: String, endpoint: String): String {
        // The when is exhaustive over the four environments. Both sandbox variants ignore apiPath
        // and use a fixed path; for example, STAGE with "/v1" and "/pay" gives the stage host plus
        // "/v1/pay".
        val baseUrl = when (SdkHelper.getEnv(objectFactory)) {
            SdkEnvironment.RELEASE -> "${ApiHost.API_PRODUCTION.url}$apiPath"
            SdkEnvironment.SANDBOX -> "${ApiHost.SIMULATOR_UAT.url}/apis/pg-sandbox"
            SdkEnvironment.STAGE -> "${ApiHost.API_STAGE.url}$apiPath"
            SdkEnvironment.STAGE_SIMULATOR -> "${ApiHost.SIMULATOR_STAGE.url}/apis/pg-sandbox"
        }
        return "$baseUrl$endpoint"
    }
}
