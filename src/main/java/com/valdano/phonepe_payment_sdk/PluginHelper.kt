package com.valdano.phonepe_payment_sdk

import android.content.Intent
import io.flutter.plugin.common.MethodChannel
import kotlin.UninitializedPropertyAccessException

object PluginHelper {
    /**
     * Extracts extras from an intent as a formatted string.
     * @param data The intent to extract extras from.
     * @return A formatted string of extras.
     */
    fun extractExtras(data: Intent?): String {
        var extrasText = ""
        if (data?.extras != null) {
            for (key in data.extras!!.keySet()) {
                // One "key:value" line per extra, each ending in a newline; null values print as
                // "null". Gives "" without extras.
                extrasText += "$key:${data.extras!![key]}\n"
            }
        }
        return extrasText
    }

    /**
     * Handles exceptions thrown by the SDK and returns appropriate error codes to Flutter.
     * @param e The exception to handle.
     * @param result The callback to return the result to Flutter.
     */
    fun handleException(e: java.lang.Exception, result: MethodChannel.Result) {
        SdkLogger.log("handleException: ${e.localizedMessage}")
        when (e) {
            is com.valdano.intent.sdk.api.SdkNotInitializedException, is UninitializedPropertyAccessException -> {
                result.error("FAILURE", "Please, Initialize PhonePe SDK!", null)
            }
            is IllegalArgumentException -> {
                result.error("FAILURE", e.localizedMessage, null)
            }
            else -> {
                // Other failures come back as a success carrying a status map, so Dart gets a
                // normal result, not a PlatformException.
                result.success(
                    mapOf(
                        "status" to "FAILURE",
                        "error" to e.localizedMessage
                    )
                )
            }
        }
    }
}
