/*
 * Routes three channel methods into the SDK and keeps one pending Dart result across the payment
 * screen. init must come first, because startTransaction reads the factory. startTransaction
 * stores the Result and launches the payment screen; onActivityResult answers it once and clears
 * it. The activity binding follows the Flutter activity lifecycle, and the result listener is
 * added and removed along with it.
 */
package com.valdano.phonepe_payment_sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.sdk.SdkHelper
import app.sdk.pgv2.B2bPgIntentFactory
import com.valdano.intent.sdk.api.IntentSdk
import com.valdano.intent.sdk.api.models.SdkEnvironment
import com.valdano.intent.sdk.api.models.transaction.primitive.PrimitiveTransaction
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The Android half of the Flutter plug-in: hands Dart's calls on the "valdano_payment_sdk" channel
 * to the SDK.
 */
class PaymentSdkPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Null while no activity is attached.
     */
    private var binding: ActivityPluginBinding? = null
    /**
     * Holds one pending call; a second startTransaction before the first is answered replaces it.
     */
    private var pendingResult: MethodChannel.Result? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "valdano_payment_sdk")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // After this, Dart calls no longer reach the plug-in.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any exception from a branch, such as an unknown environment name, goes to PluginHelper
        // with this same result.
        try {
            when (call.method) {
                "init" -> {
                    // A missing flag means logging stays off.
                    val enableLogs = call.argument<Boolean>("enableLogs") ?: false
                    SdkLogger.isEnabled = enableLogs
                    // valueOf needs an exact match: "release" in lower case, or a missing name,
                    // throws IllegalArgumentException, which the catch below handles.
                    val environment = SdkEnvironment.valueOf(call.argument<String>("environment").orEmpty())
                    IntentSdk.init(context, environment, call.argument<String>("flowId").orEmpty(), enableLogs)
                    // Success is sent once init returns, while the config sync may still be
                    // running.
                    result.success(true)
                }
                "getInstalledApps" -> InstalledAppsFetcher.fetchInstalledApps(result)
                "startTransaction" -> startTransaction(call, result)
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            PluginHelper.handleException(e, result)
        }
    }

    private fun startTransaction(call: MethodCall, result: MethodChannel.Result) {
        val objectFactory = SdkHelper.getFactory()
        // With no attached activity this throws NullPointerException, which onMethodCall's catch
        // handles.
        val activity = binding!!.activity
        // A missing orderId, token or request becomes empty text, while targetPackageName stays
        // null.
        val transaction = PrimitiveTransaction(
            call.argument<String>("orderId").orEmpty(),
            call.argument<String>("token").orEmpty(),
            call.argument<String>("request").orEmpty(),
            call.argument<String>("targetPackageName"),
        )
        // The request is tracked before the intent is built and launched.
        B2bPgIntentFactory.trackPaymentRequest(objectFactory, transaction)
        val intent = B2bPgIntentFactory.buildIntent(activity, objectFactory, transaction, true)
        // Stored before launching, so the answer from onActivityResult finds it.
        pendingResult = result
        // The answer comes back through onActivityResult under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    /** Answers startTransaction with the status and the payment screen's result extras. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning false lets other listeners handle other request codes.
        if (requestCode != REQUEST_CODE) return false
        // Any code other than RESULT_OK, such as a cancel from the back button, is FAILURE.
        val status = if (resultCode == Activity.RESULT_OK) "SUCCESS" else "FAILURE"
        // RESULT_OK gives {"status": "SUCCESS", "error": extras}; the extras go under "error"
        // whatever the status.
        pendingResult?.success(mapOf("status" to status, "error" to PluginHelper.extractExtras(data)))
        // Clearing the field means one Flutter Result is never answered twice.
        pendingResult = null
        return true
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
        // The listener is added on every attach and removed on every detach, so it is never
        // registered twice.
        binding.addActivityResultListener(this)
    }

    /**
     * A configuration change is handled as a full detach, and reattaching registers the listener
     * again.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        binding?.removeActivityResultListener(this)
        binding = null
    }

    companion object {
        private const val REQUEST_CODE = 725
    }
}
