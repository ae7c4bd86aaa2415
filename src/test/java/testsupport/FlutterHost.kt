/*
 * Drives PaymentSdkPlugin under Robolectric as a Flutter host would. Construction attaches it to
 * an engine binding and then to an activity binding, and the activity result listeners it
 * registers are kept here. Tests invoke plug-in methods through call and read the Answer that call
 * fills. Setup helpers write a merchant id or a UPI-capable app into the shadow package manager
 * and point ApiHost at a local GatewayServer. A payment runs startTransaction, which opens the
 * B2bPgActivity the plug-in launched, then deliverResult, which hands that screen's result to the
 * kept listeners; awaitUntil pumps the main looper while asynchronous work finishes.
 */
package testsupport

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import analytics.ConfigProvider
import app.config.ApiHost
import app.sdk.SdkHelper
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import com.valdano.phonepe_payment_sdk.PaymentSdkPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GatewayServer

/** Plays the Flutter engine and the device around the plug-in, as a host app would run it. */
class FlutterHost {
    val app = RuntimeEnvironment.getApplication()
    val plugin = PaymentSdkPlugin()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Only the plug-in changes this list, through the binding below, and deliverResult reads it,
     * so a result reaches only listeners still registered at that moment.
     */
    private val listeners = mutableListOf<PluginRegistry.ActivityResultListener>()

    init {
        // An anonymous BinaryMessenger needs no methods, as the interface declares none.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(app, object : BinaryMessenger {}))
        // Attached to the engine first and to the activity second, the order a Flutter engine
        // follows.
        plugin.onAttachedToActivity(object : ActivityPluginBinding {
            override fun getActivity() = this@FlutterHost.activity
            override fun addActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
                listeners += listener
            }
            override fun removeActivityResultListener(listener: PluginRegistry.ActivityResultListener) {
                listeners -= listener
            }
        })
    }

    /** The plug-in's answer to one method call: the value, "error CODE: message" or "notImplemented". */
    class Answer : MethodChannel.Result {
        var value: Any? = null
        override fun success(result: Any?) {
            value = result
        }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            // Flattens the error to one string, so tests compare text such as "error E1: bad";
            // errorDetails is dropped and a null message shows as "null".
            value = "error $errorCode: $errorMessage"
        }
        override fun notImplemented() {
            value = "notImplemented"
        }
    }

    /**
     * The Answer is returned as soon as onMethodCall returns, so value stays null unless the
     * plug-in replied synchronously; a later reply fills it afterwards.
     */
    fun call(method: String, arguments: Map<String, Any?> = emptyMap()) =
        Answer().also { plugin.onMethodCall(MethodCall(method, arguments), it) }

    /** A gateway stand-in that the SDK's API hosts point at. */
    fun startGateway(eventBatchSize: Int = 10) =
        GatewayServer(eventBatchSize).also { System.setProperty(ApiHost.HOST_PROPERTY, it.url) }

    fun setManifestMerchantId(merchantId: String) {
        // Replaces the whole metaData bundle, so any meta-data set on the package earlier is lost.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("com.valdano.android.sdk.MerchantId", merchantId) }
    }

    fun installUpiApp(packageName: String, label: String, versionCode: Long) {
        val packageManager = shadowOf(app.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            this.packageName = packageName
            longVersionCode = versionCode
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        })
        val component = ComponentName(packageName, "$packageName.PayActivity")
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
    }

    fun init(environment: String = "SANDBOX") =
        call("init", mapOf("environment" to environment, "flowId" to "flow-1", "enableLogs" to true))

    /** Calls init, waits until the SDK has stored the synced config, and gives init's answer. */
    fun initAndSync(environment: String = "SANDBOX") =
        init(environment).also {
            // Fails with "timed out" after ten seconds if the config never appears.
            awaitUntil { SdkHelper.getFactory().get(ConfigProvider::class.java).getSdkConfig() != null }
        }

    /**
     * Calls startTransaction and opens the payment screen that it starts, with the gateway's
     * response already given when response is set.
     */
    fun startTransaction(
        paymentMode: String,
        targetPackageName: String?,
        token: String = "T1",
        response: String? = null,
    ): Pair<Answer, B2bPgActivity> {
        // paymentMode is inlined raw, so callers pass JSON text: {"type":"UPI_INTENT"} gives
        // {"orderId":"O1","token":"T1","paymentMode":{"type":"UPI_INTENT"}}.
        val request = """{"orderId":"O1","token":"$token","paymentMode":$paymentMode}"""
        val answer = call(
            "startTransaction",
            mapOf("orderId" to "O1", "token" to token, "request" to request, "targetPackageName" to targetPackageName),
        )
        // Takes the intent the plug-in started for result from the host activity, and throws
        // NullPointerException if nothing was started; a null response still adds the extra, with
        // a null value.
        val started = shadowOf(activity).nextStartedActivityForResult.intent.putExtra("B2B_PG_Response", response)
        // setup() takes the screen through create, start and resume, so its start-up code has
        // already run when the test gets it.
        return answer to Robolectric.buildActivity(B2bPgActivity::class.java, started).setup().get()
    }

    /** Hands the finished payment screen's result to the plug-in, as the engine's activity would. */
    fun deliverResult(screen: B2bPgActivity) {
        val shadow = shadowOf(screen)
        // Iterates over a copy so a listener can remove itself during the call without breaking
        // the loop; the request code is always 725, whatever the plug-in used to start the screen.
        listeners.toList().forEach { it.onActivityResult(725, shadow.resultCode, shadow.resultIntent) }
    }

    /** Runs the main looper until condition holds, for work that hops between IO and main. */
    fun awaitUntil(condition: () -> Boolean) {
        // The condition is checked before any idling, so a condition already true returns at once;
        // otherwise each round idles and sleeps 20 ms, giving roughly 500 rounds before the
        // deadline.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Runs every task already queued on the main looper; the sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
