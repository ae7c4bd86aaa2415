package app.sdk.pgv2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.logging.Logger
import app.mapping.SdkApiName
import app.sdk.ObjectFactory
import app.sdk.pgv2.request.B2bPgV2RequestInternal
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentModeType
import com.valdano.intent.sdk.api.models.transaction.primitive.PrimitiveTransaction
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONObject

/**
 * Constructs the [Intent] used to launch [B2bPgActivity] for the PG v2 simple payment flow.
 */
internal object B2bPgIntentFactory {

    /**
     * Builds and returns the launch [Intent] with a fully constructed [Bundle] payload carrying
     * the [B2bPgV2RequestInternal], object factory, target app package, and loader flag.
     *
     * @param context the Context to start [B2bPgActivity] from.
     * @param objectFactory the data factory instance to pass to the activity.
     * @param request the primitive transaction request being executed.
     * @param showLoaderOnLaunch whether the SDK should show a loader on activity launch.
     * @return a configured [Intent] ready to be started.
     */
    fun buildIntent(
        context: Context,
        objectFactory: ObjectFactory,
        request: PrimitiveTransaction,
        showLoaderOnLaunch: Boolean,
    ): Intent {
        Logger.info("B2bPgV2SimpleImpl", "preparing intent")

        val primitiveToken = request.token
        val rawRequestJSON = request.requestJSON

        val paymentModeType = try {
            // optString returns the text form of a nested object. For
            // {"paymentMode":{"type":"UPI_INTENT"}} this gives the whole object as text, while
            // extractPaymentModeType gives "UPI_INTENT". Invalid JSON gives "".
            JSONObject(rawRequestJSON).optString("paymentMode", "")
        } catch (e: Exception) {
            Logger.error(
                "B2bPgV2SimpleImpl",
                "error while extracting payment mode from json req : ${e.message}"
            )
            ""
        }

        val paymentModeTypeInternal = extractPaymentModeType(request.requestJSON)

        val b2bPgV2Request = B2bPgV2RequestInternal(
            primitiveToken,
            paymentModeType,
            paymentModeTypeInternal,
        )

        val targetAppPackageName = request.targetAppPackageName

        val params = Bundle().apply {
            // The factory travels as a Parcelable and the request as a Serializable, so both types
            // must stay storable in a Bundle.
            putParcelable("data_factory", objectFactory)
            putSerializable("request", b2bPgV2Request)
            putString("openIntentWithApp", targetAppPackageName)
            putBoolean("show_loader_on_launch", showLoaderOnLaunch)
        }

        return Intent(context, B2bPgActivity::class.java).apply {
            putExtras(params)
            // If a B2bPgActivity already exists in the task, it is reused through onNewIntent and
            // the activities above it are cleared, rather than stacking a second instance.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }

    /**
     * Extracts the payment mode type string from the raw request JSON.
     */
    fun extractPaymentModeType(rawRequestJSON: String): String {
        return try {
            // If the "paymentMode" object is absent, optJSONObject returns null and the chained
            // call throws. That exception and invalid JSON are both caught and give "".
            val paymentModeType =
                JSONObject(rawRequestJSON)
                    .optJSONObject("paymentMode")
                    .optString("type", "")
            Logger.info("B2bPgV2SimpleImpl", "extracted paymentModeType = $paymentModeType")
            paymentModeType
        } catch (e: Exception) {
            Logger.error(
                "B2bPgV2SimpleImpl",
                "error while extracting payment mode type from json req : ${e.message}"
            )
            ""
        }
    }

    /**
     * Sends the SDK_API_CALLED event describing the payment request.
     */
    fun trackPaymentRequest(
        objectFactory: ObjectFactory,
        request: PrimitiveTransaction,
    ) {
        val paymentModeType = extractPaymentModeType(request.requestJSON)
        val requestJSON = request.requestJSON
        val paymentModeTypeInternal = extractPaymentModeType(requestJSON)
        // Payment mode detail codes; 0 means no details
        var paymentModeDetails = 0

        // UPI_INTENT maps to 3. PPE_INTENT maps to 4 with oneClickPay, else 2 when
        // instrumentConstraints is absent or empty, else 1. Every other mode stays 0.
        if (paymentModeTypeInternal == PaymentModeType.UPI_INTENT.name) {
            paymentModeDetails = 3
        } else if (paymentModeTypeInternal == PaymentModeType.PPE_INTENT.name) {
            // A parse failure leaves the code at 0.
            val requestObject: JSONObject? = try {
                JSONObject(requestJSON).optJSONObject("paymentMode")
            } catch (e: Exception) {
                Logger.error(
                    "B2bPgV2SimpleImpl",
                    "error while extracting payment mode from json req : ${e.message}"
                )
                null
            }

            if (requestObject != null) {
                paymentModeDetails = if (requestObject.optBoolean("oneClickPay")) {
                    4
                } else {
                    // optString returns "" for a missing key, so a missing value and an empty one
                    // both give 2.
                    val instrumentConstraints = requestObject.optString("instrumentConstraints")
                    val debitOnly = instrumentConstraints.isNullOrEmpty()
                    if (debitOnly) {
                        2
                    } else {
                        1
                    }
                }
            }
        }

        // The "type" value is sent as paymentModeType, not the raw paymentMode text that goes into
        // the intent. request.toString() is sent as merchantRequest.
        PaymentEventSender.sendPaymentEvent(
            objectFactory,
            request.orderId,
            request.targetAppPackageName,
            paymentModeType,
            request.toString(),
            SdkApiName.PG_PAY_V2_SIMPLE,
            paymentModeDetails,
        )
    }
}
