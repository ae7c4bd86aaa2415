/*
 * Makes one blocking request per call and returns the status with the body text; requestWithUrl is
 * the same call.
 */
package app.config

import app.mapping.MappingIdRepository
import app.sdk.SdkHelper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends params as a JSON body over HttpURLConnection. Without a url, path is an endpoint of the
 * payment gateway of the SDK's environment.
 */
class HttpEngine : HttpClient {

    fun request(path: String, url: String?, params: Map<*, *>, isGet: Boolean): HttpResult {
        // When url is given, path is not used.
        val target = url ?: MappingIdRepository.buildApiUrl(SdkHelper.getFactory(), API_PATH, path)
        val connection = URL(target).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // A GET sends no body and ignores params; HttpURLConnection uses GET by default.
            if (!isGet) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // Kotlin's toByteArray encodes the JSON text as UTF-8.
                connection.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
            }
            val code = connection.responseCode
            // Statuses of 400 and above are read from errorStream, which can be null; the body is
            // then empty.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            // An error status returns normally rather than throwing, so callers must check
            // isSuccess.
            return HttpResult(code, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
        } finally {
            // Runs even when connecting or reading throws, and the exception still propagates.
            connection.disconnect()
        }
    }

    fun requestWithUrl(path: String, url: String?, params: Map<*, *>, isGet: Boolean): HttpResult =
        request(path, url, params, isGet)

    companion object {
        const val API_PATH = "/apis/pg"
        private const val TIMEOUT_MS = 15_000
    }
}
