/*
 * Plays one whole session of the plug-in through the host. run starts the fake gateway, installs
 * two UPI apps and calls getInstalledApps before and after init. It then makes two app payments, a
 * collect and two card payments, and last asks for the mapping id with and without the payment
 * app's service. Each payment helper waits until the screen either launches something or finishes,
 * so both outcomes get printed and the run goes on.
 */
package example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import app.bridge.DataStoreBridge
import app.bridge.NativeSdkBridge
import app.bridge.SmsPermissionBridge
import app.mapping.MappingIdRepository
import app.mapping.PackageUtils
import app.pay.web.PayWebFragment
import app.paypage.PayPageContext
import app.sdk.AppCommStartedJob
import app.sdk.SdkHelper
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import com.valdano.intent.sdk.widgets.PhWebView
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.PaymentAppStub
import testsupport.FlutterHost

/**
 * The project's start: plays a Flutter app and its device around the plug-in and prints every
 * answer. Not a test (the test run leaves it out); run it with mvn -B -q test -Dtest=PluginExample.
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    private val host = FlutterHost()

    /**
     * Each answer is printed on its own line after a blank line and marked with >>>.
     */
    private fun show(what: String, value: Any?) = println("\n>>> $what: $value")

    /**
     * Hands the finished screen's result to the plug-in and prints the plug-in's answer.
     */
    private fun finish(answer: FlutterHost.Answer, screen: B2bPgActivity) {
        host.awaitUntil { screen.isFinishing }
        host.deliverResult(screen)
        show("plug-in answered startTransaction", answer.value)
    }

    private fun payThroughApp(targetPackageName: String) {
        val (answer, screen) = host.startTransaction("""{"type":"UPI_INTENT"}""", targetPackageName, token = "ORDER-TOKEN-1")
        // A missing app ends the screen at once, and an installed one is launched for a result.
        host.awaitUntil { screen.isFinishing || shadowOf(screen).peekNextStartedActivityForResult() != null }
        if (!screen.isFinishing) {
            val app = shadowOf(screen).nextStartedActivityForResult.intent
            show("payment screen opened", "${app.`package`} with ${app.dataString}")
            // A reply shaped like a UPI app's, with Status=SUCCESS among its key=value pairs.
            val reply = Intent().putExtra("response", "txnId=UPI123&responseCode=00&Status=SUCCESS")
            shadowOf(screen).receiveResult(app, Activity.RESULT_OK, reply)
        }
        finish(answer, screen)
    }

    private fun payByCard(number: String) {
        val card = CardPaymentMode(number, "Asha Rao", "123", "12", "2030", "U1", null, null)
        val (answer, screen) = host.startTransaction(card.toJson().toString(), null, token = "CARD-TOKEN-1")
        host.awaitUntil { screen.isFinishing || screen.supportFragmentManager.fragments.any { it is PayWebFragment && it.view != null } }
        // A card the validator rejects ends the screen before any page loads; return finish(...)
        // just returns its Unit.
        if (screen.isFinishing) return finish(answer, screen)

        // fragments[0] is taken to be the PayWebFragment that the wait found.
        val webView = screen.supportFragmentManager.fragments[0].requireView().findViewById<PhWebView>(R.id.webView)
        val page = shadowOf(webView)
        show("checkout page loaded", page.lastLoadedUrl)
        show("PayPageContext.getSdkConfig()", (page.getJavascriptInterface("PayPageContext") as PayPageContext).getSdkConfig())
        val store = page.getJavascriptInterface("NativeStore") as DataStoreBridge
        store.putString("savedCard", "xx-1111")
        show("NativeStore.getString(\"savedCard\")", store.getString("savedCard"))
        val permissions = page.getJavascriptInterface("PermissionManager") as SmsPermissionBridge
        show("PermissionManager.isPermissionGranted(READ_SMS)", permissions.isPermissionGranted("android.permission.READ_SMS"))
        val sdk = page.getJavascriptInterface("NativeSDK") as NativeSdkBridge
        // The third argument names the page function that gets the app's reply, which is read back
        // below through lastEvaluatedJavascript.
        sdk.openAppIntent("upi://pay?tr=CARD-TOKEN-1", "com.upi.one", "window.onAppResult")
        val opened = shadowOf(screen).nextStartedActivityForResult.intent
        show("NativeSDK.openAppIntent opened", "${opened.`package`} with ${opened.dataString}")
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
        host.awaitUntil { page.lastEvaluatedJavascript != null }
        show("script the page ran", page.lastEvaluatedJavascript)
        // Ends the screen with this result, which finish then hands to the plug-in.
        sdk.sendResult("CARD_PAYMENT_COMPLETED")
        finish(answer, screen)
    }

    @Test
    fun run() {
        host.startGateway(eventBatchSize = 5).use { gateway ->
            host.installUpiApp("com.upi.one", "UPI One", 120)
            host.installUpiApp("com.upi.two", "UPI Two", 7)
            host.setManifestMerchantId("MERCHANT-42")

            show("getInstalledApps before init", host.call("getInstalledApps").value)
            show("init", host.initAndSync("RELEASE").value)
            show("getInstalledApps", host.call("getInstalledApps").value)

            payThroughApp("com.upi.one")
            // This app is not installed, so the screen ends with the app-not-found error.
            payThroughApp("com.upi.missing")
            val (answer, screen) = host.startTransaction("""{"type":"UPI_COLLECT","vpa":"asha@upi"}""", null)
            finish(answer, screen)
            payByCard("4111111111111111")
            // The same card with its last digit changed, which the validator rejects.
            payByCard("4111111111111112")

            val objectFactory = SdkHelper.getFactory()
            // From here the calls go straight to MappingIdRepository and SdkHelper, not through
            // the plug-in.
            shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(AppCommStartedJob.ACTION_APP_COMM).setPackage(PackageUtils.PAYMENT_APP_PACKAGE),
                ComponentName(PackageUtils.PAYMENT_APP_PACKAGE, "AppCommService"),
                PaymentAppStub(),
            )
            // Both lookups print the same kept id.
            repeat(2) { show("mapping id", runBlocking { MappingIdRepository.ensureMappingId(objectFactory) }) }
            // With the service unbindable, the next lookup prints null.
            shadowOf(host.app).declareActionUnbindable(AppCommStartedJob.ACTION_APP_COMM)
            show("mapping id without the payment app", runBlocking { MappingIdRepository.ensureMappingId(objectFactory) })
            show("isSignatureValid", SdkHelper.isSignatureValid(objectFactory))
            // The number of event batches posted during the whole run, with five events to a
            // batch.
            show("event batches the gateway received", gateway.batches().size)
        }
    }
}
