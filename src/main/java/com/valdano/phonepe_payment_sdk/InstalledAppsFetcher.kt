package com.valdano.phonepe_payment_sdk

import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject

object InstalledAppsFetcher {
    /**
     * Fetches the list of installed apps reported by the PhonePe SDK.
     * @param result The callback to return the result to Flutter.
     */
    fun fetchInstalledApps(result: MethodChannel.Result) {
        try {
            val installedApps = com.valdano.intent.sdk.api.IntentSdk.getInstalledApps()
            val appsArray = JSONArray()
            for (app in installedApps) {
                val appObject = JSONObject().apply {
                    put("packageName", app.packageName)
                    put("applicationName", app.applicationName)
                    // Version is sent as a string, so each entry has three string fields.
                    put("version", app.version.toString())
                }
                appsArray.put(appObject)
            }
            // Replies with a JSON array string, "[]" when no apps are returned.
            result.success(appsArray.toString())
        } catch (e: Exception) {
            PluginHelper.handleException(e, result)
        }
    }
}
