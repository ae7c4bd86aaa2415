/*
 * The url is read on every access, so setting or clearing the property takes effect on the next
 * call.
 */
package app.config

/**
 * The payment gateway hosts. The system property "valdano.sdk.apiHost" (for example
 * http://127.0.0.1:8080) points every one of them at another server.
 */
enum class ApiHost(private val defaultUrl: String) {
    API_PRODUCTION("https://api.payments.example"),
    SIMULATOR_UAT("https://simulator-uat.payments.example"),
    API_STAGE("https://api-stage.payments.example"),
    SIMULATOR_STAGE("https://simulator-stage.payments.example");

    /**
     * While the property is set, all four constants return that same value.
     */
    val url: String
        get() = System.getProperty(HOST_PROPERTY) ?: defaultUrl

    companion object {
        const val HOST_PROPERTY = "valdano.sdk.apiHost"
    }
}
