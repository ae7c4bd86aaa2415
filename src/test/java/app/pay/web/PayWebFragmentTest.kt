/*
 * One end-to-end test of the checkout page's JavaScript interfaces. After a card transaction loads
 * the page, the test uses NativeStore, PayPageContext, PermissionManager, SMSManager and NativeSDK
 * the way the page would. It then ends the payment through NativeSDK.sendResult and checks that
 * removing the fragment clears the shared payPageContext.
 */
package app.pay.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.webkit.WebSettings
import app.bridge.DataStoreBridge
import app.bridge.NativeSdkBridge
import app.bridge.SmsPermissionBridge
import app.paypage.PayPageContext
import app.sdk.ObjectFactory
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import com.valdano.intent.sdk.widgets.PhWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.FlutterHost

@RunWith(RobolectricTestRunner::class)
class PayWebFragmentTest {
    private val host = FlutterHost()

    @Test
    fun thePageTalksToTheSdkThroughItsBridges() {
        host.startGateway(eventBatchSize = 4).use {
            // initAndSync is used so that getSdkConfig below already holds the eventBatchSize of 4
            // that was set on the gateway.
            host.initAndSync()
            val card = CardPaymentMode("4111111111111111", "Asha Rao", "123", "12", "2099", "U1", null, null)
            val (answer, screen) = host.startTransaction(card.toJson().toString(), null)
            host.awaitUntil { screen.supportFragmentManager.fragments.any { it is PayWebFragment && it.view != null } }
            val webView = screen.supportFragmentManager.fragments[0].requireView().findViewById<PhWebView>(R.id.webView)
            val page = shadowOf(webView)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)

            val store = page.getJavascriptInterface("NativeStore") as DataStoreBridge
            store.putString("cardToken", "ct-1")
            assertEquals("ct-1", store.getString("cardToken"))

            val config = (page.getJavascriptInterface("PayPageContext") as PayPageContext).getSdkConfig()
            assertEquals(4, JSONObject(config!!).getInt("eventBatchSize"))

            val permissions = page.getJavascriptInterface("PermissionManager") as SmsPermissionBridge
            // Both bridges read the live permission state: READ_SMS is denied until the test
            // grants it and granted right after.
            assertFalse(permissions.isPermissionGranted(Manifest.permission.READ_SMS))
            shadowOf(host.app).grantPermissions(Manifest.permission.READ_SMS)
            assertTrue((page.getJavascriptInterface("SMSManager") as SmsPermissionBridge).isPermissionGranted(Manifest.permission.READ_SMS))

            val sdk = page.getJavascriptInterface("NativeSDK") as NativeSdkBridge
            // The last argument names the page function that receives the app's reply.
            sdk.openAppIntent("upi://pay?tr=T1", "com.upi.one", "window.onAppResult")
            val opened = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals("upi://pay?tr=T1", opened.dataString)
            shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
            host.awaitUntil { page.lastEvaluatedJavascript != null }
            // The callback gets the Status value taken from the reply, SUCCESS from
            // Status=SUCCESS, and then the raw reply, both as JavaScript strings.
            assertEquals("window.onAppResult(\"SUCCESS\", \"Status=SUCCESS\")", page.lastEvaluatedJavascript)

            sdk.sendResult("PAID")
            host.awaitUntil { screen.isFinishing }
            host.deliverResult(screen)
            // The plug-in answer carries the result extras as key:value lines under error, here
            // key_txn_result with PAID.
            assertEquals(mapOf("status" to "SUCCESS", "error" to "key_txn_result:PAID\n"), answer.value)

            // commitNow removes the fragment at once, so the cleared value can be checked right
            // away.
            screen.supportFragmentManager.beginTransaction().remove(screen.supportFragmentManager.fragments[0]).commitNow()
            assertNull(ObjectFactory.getValue("payPageContext"))
        }
    }
}
