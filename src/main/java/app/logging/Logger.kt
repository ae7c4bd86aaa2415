package app.logging

import android.util.Log
import app.sdk.logconfig.LogConfig

/**
 * Only info writes to Logcat, and only while config.enabled is true. The error, verbose and debug
 * calls discard their input.
 */
object Logger {
    var config = LogConfig(false)

    fun info(tag: String, message: String, exception: Exception? = null) {
        if (config.enabled) {
            // For example, the tag "PpeInternal" is logged as "PpeInternal_PPE".
            val ppeTag = LogConfig.withPpeSuffix(tag)
            if (exception != null) {
                Log.i(ppeTag, message, exception)
            } else {
                Log.i(ppeTag, message)
            }
        }
    }

    fun error(tag: String, message: String) {
        // Intentionally does not write to the log
    }

    fun verbose(tag: String, message: String) {
        // Intentionally does not write to the log
    }

    fun debug(tag: String, message: String) {
        // Intentionally does not write to the log
    }

    fun debugLog(tag: String, message: String) {
        debug(tag, message)
    }

    fun logObjectFactory(message: String) {
        info("ObjectFactory", message)
    }
}
