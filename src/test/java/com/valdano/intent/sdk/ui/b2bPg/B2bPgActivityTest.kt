/*
 * Robolectric tests of how the payment screen ends. They cover paying through an installed UPI app
 * and handing its reply to the plug-in, how tracking labels a payment request's mode, a collect
 * request, and the error code each failure ends the screen with. launchedApp and finished poll
 * until the screen starts an app or finishes, then return that intent.
 */
package com.valdano.intent.sdk.ui.b2bPg

import android.app.Activity
import android.content.Intent
import app.sdk.SdkHelper
import app.sdk.pgv2.B2bPgIntentFactory
import com.valdano.intent.sdk.api.models.transaction.primitive.PrimitiveTransaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.FlutterHost

@RunWith(RobolectricTestRunner::class)
class B2bPgActivityTest {
    private val host = FlutterHost()
    private val upiIntent = """{"type":"UPI_INTENT"}"""

    private fun launchedApp(screen: B2bPgActivity): Intent {
        host.awaitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        return shadowOf(screen).nextStartedActivityForResult.intent
    }

    private fun finished(screen: B2bPgActivity): Intent {
        host.awaitUntil { screen.isFinishing }
        return shadowOf(screen).resultIntent
    }

    @Test
    fun payThroughAUpiAppAndAnswerThePlugin() {
        host.installUpiApp("com.upi.one", "UPI One", 12)
        // A batch size of one makes each tracked event a full batch, so it reaches the gateway
        // alone.
        host.startGateway(eventBatchSize = 1).use { gateway ->
            host.initAndSync("RELEASE")
            // The token contains a space so the test can show how it is encoded in the UPI URL.
            val (answer, screen) = host.startTransaction(upiIntent, "com.upi.one", token = "T 9")

            val app = launchedApp(screen)
            assertEquals("com.upi.one", app.`package`)
            // The app is targeted by its package, and the token appears form-encoded in the tr
            // parameter, T 9 as T+9.
            assertEquals("upi://pay?pa=merchant@gateway&tr=T+9&mode=UPI_INTENT", app.dataString)
            shadowOf(screen).receiveResult(app, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
            finished(screen)
            host.deliverResult(screen)

            // The app's reply reaches the plug-in as SUCCESS, with the raw reply under
            // key_txn_result.
            assertEquals(mapOf("status" to "SUCCESS", "error" to "key_txn_result:Status=SUCCESS\n"), answer.value)
            // The payment is tracked with the mode type and the chosen package as its details.
            host.awaitUntil { gateway.events().any { it.getJSONObject("eventData").optString("sdkApiName") == "PG_PAY_V2_SIMPLE" } }
            val tracked = gateway.events().first { it.getJSONObject("eventData").optString("sdkApiName") == "PG_PAY_V2_SIMPLE" }
            assertEquals("UPI_INTENT", tracked.getJSONObject("eventData").getString("paymentModeDetails"))
            assertEquals("com.upi.one", tracked.getJSONObject("eventData").getString("packageName"))
        }
    }

    @Test
    fun paymentRequestsAreTrackedWithTheirModeDetails() {
        host.startGateway(eventBatchSize = 1).use { gateway ->
            host.initAndSync()
            // Tracks a PPE_INTENT request with the given extra fields, then finds its own event by
            // the request text that event carries.
            fun detailsOf(mode: String): String {
                val request = """{"paymentMode":{"type":"PPE_INTENT"$mode}}"""
                B2bPgIntentFactory.trackPaymentRequest(SdkHelper.getFactory(), PrimitiveTransaction("O1", "T1", request, null))
                val sent = { gateway.events().map { it.getJSONObject("eventData") }.firstOrNull { request in it.optString("merchantRequest") } }
                host.awaitUntil { sent() != null }
                return sent()!!.getString("paymentModeDetails")
            }

            // oneClickPay gives ONE_CLICK_PAY, an instrumentConstraints list gives
            // INSTRUMENT_CONSTRAINTS, and a request with neither gives DEBIT_ONLY.
            assertEquals("ONE_CLICK_PAY", detailsOf(""","oneClickPay":true"""))
            assertEquals("INSTRUMENT_CONSTRAINTS", detailsOf(""","instrumentConstraints":["DEBIT"]"""))
            assertEquals("DEBIT_ONLY", detailsOf(""))
        }
    }

    @Test
    fun collectRequestEndsOk() {
        host.startGateway().use {
            host.init()
            val (_, screen) = host.startTransaction("""{"type":"UPI_COLLECT"}""", null)

            assertEquals("OK", finished(screen).getStringExtra("key_txn_result"))
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        }
    }

    @Test
    fun eachErrorEndsTheScreenWithItsCode() {
        host.installUpiApp("com.upi.one", "UPI One", 12)
        host.startGateway().use {
            host.init()
            fun errorOf(screen: B2bPgActivity): Pair<String?, String?> {
                val result = finished(screen)
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
                return result.getStringExtra("key_error_code") to result.getStringExtra("key_error_result")
            }

            // An empty token gets the gateway's refusal, passed on with its message.
            assertEquals(
                "ERROR_B2B_API_RETURNED_ERROR" to "token is missing",
                errorOf(host.startTransaction(upiIntent, "com.upi.one", token = "").second),
            )
            // A given response takes the place of the gateway call, and text that cannot be parsed
            // gets the parse error code.
            assertEquals(
                "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE",
                errorOf(host.startTransaction(upiIntent, "com.upi.one", response = "<html>").second).first,
            )
            // A blank package name counts as a missing one.
            assertEquals(
                "ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL" to null,
                errorOf(host.startTransaction(upiIntent, " ").second),
            )
            assertEquals(
                "ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME" to null,
                errorOf(host.startTransaction(upiIntent, "com.not.installed").second),
            )
            // A redirect whose host only begins with the gateway's domain is refused, with the URL
            // as the message.
            val phishing = """{"success":true,"data":{"type":"REDIRECT","redirectUrl":"https://payments.example.evil.com/pay"}}"""
            assertEquals(
                "ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR" to "https://payments.example.evil.com/pay",
                errorOf(host.startTransaction(upiIntent, null, response = phishing).second),
            )

            // Cancelling inside the UPI app sets no error code or message; only key_txn_result
            // shows the cancellation.
            val (_, screen) = host.startTransaction(upiIntent, "com.upi.one")
            shadowOf(screen).receiveResult(launchedApp(screen), Activity.RESULT_CANCELED, null)
            assertEquals(null to null, errorOf(screen))
            assertTrue(shadowOf(screen).resultIntent.getStringExtra("key_txn_result")!!.contains("cancelled"))
        }
    }
}
