/*
 * Checks a card's details, records the outcome as a timed analytics event, and then either starts
 * the payment flow or posts an error result through the holder's view model. An empty-field check
 * runs first and writes its message straight into the shared CardValidator.errorMessage field.
 * Otherwise CardValidator.validate decides. The failure branch reads that same field, so the last
 * message stored there becomes the reported reason. When isExternal is set, the view-model calls
 * are switched to the main dispatcher; otherwise they run in the caller's context.
 */
package app.cardvalidation

import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.Logger
import payment.PaymentViewModelHolder
import events.ErrorResult
import events.ResultWrapper
import app.sdk.EventTracker
import app.sdk.ObjectFactory
import app.sdk.SdkHelper

class CardValidationAction(
    private val paymentMode: CardPaymentMode,
    private val objectFactory: ObjectFactory,
    private val isExternal: Boolean,
    private val viewModel: PaymentViewModelHolder,
) {
    /**
     * Must run inside a coroutine, because the external path suspends in withContext before
     * touching the view model.
     */
    suspend operator fun invoke() {
        Logger.info(
            "NewCardAdditionValidation",
            "Validating card details",
            null,
        )

        // A single empty field among the five fails at once without calling
        // CardValidator.validate; for example, a filled card with a blank cvv gives false.
        val isCardDetailsValid: Boolean = if (paymentMode.cardNumber.isEmpty() ||
            paymentMode.cardHolderName.isEmpty() ||
            paymentMode.cvv.isEmpty() ||
            paymentMode.expiryMonth.isEmpty() ||
            paymentMode.expiryYear.isEmpty()
        ) {
            // The message goes into the shared validator field so that both kinds of failure are
            // read from one place below.
            CardValidator.errorMessage = "Card details are empty. Please enter valid card details!"
            false
        } else {
            CardValidator.validate(paymentMode, objectFactory)
        }

        if (isCardDetailsValid) {
            Logger.info(
                "NewCardAdditionValidation",
                "Card validation successful",
                null,
            )

            val eventMap =
                hashMapOf<String, Any>(
                    "isCardValidationSuccess" to true,
                )

            // Tracker lookup and sending are wrapped, so an analytics error is only logged and the
            // payment flow still starts.
            try {
                val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                val event = eventTracker.createTimedEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                for ((key, value) in eventMap) {
                    event.addEventData(key, value)
                }
                eventTracker.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }

            // Only external callers are moved to the main dispatcher; internal calls start the
            // flow in whatever context invoke() ran on.
            if (isExternal) {
                withContext(Dispatchers.Main) {
                    viewModel.activity.b2BPgBaseViewModel.start(viewModel.response.value, viewModel.showLoader)
                }
            } else {
                viewModel.activity.b2BPgBaseViewModel.start(viewModel.response.value, viewModel.showLoader)
            }
        } else {
            val errorMessage = CardValidator.errorMessage
            Logger.error(
                "NewCardAdditionValidation",
                "Card validation failed: $errorMessage",
            )

            val eventMap =
                hashMapOf<String, Any>(
                    "isCardValidationSuccess" to false,
                ).apply {
                    // The map holds non-null Any values, so when no message exists the reason key
                    // is left out rather than stored as null.
                    if (errorMessage != null) {
                        this["cardValidationStatusReason"] = errorMessage
                    }
                }

            try {
                val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                val event = eventTracker.createTimedEvent("VALIDATE_CARD_INFO_SDK_FINAL_RESPONSE_SENT")
                for ((key, value) in eventMap) {
                    event.addEventData(key, value)
                }
                eventTracker.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }

            if (isExternal) {
                // The isExternalCardValidation entry is cleared only on this failure path, before
                // the error is reported.
                ObjectFactory.put("isExternalCardValidation", null)
                withContext(Dispatchers.Main) {
                    viewModel.activity.b2BPgBaseViewModel.result.postValue(
                        ResultWrapper(
                            ErrorResult(errorMessage),
                        ),
                    )
                }
            } else {
                // ErrorResult may receive a null message if neither check stored one.
                viewModel.activity.b2BPgBaseViewModel.result.postValue(
                    ResultWrapper(
                        ErrorResult(errorMessage),
                    ),
                )
            }
        }
    }
}
