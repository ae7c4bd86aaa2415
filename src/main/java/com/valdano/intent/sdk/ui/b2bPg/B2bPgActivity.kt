/*
 * Hosts a payment flow driven by a B2BPViewModel. On create it either starts the view model with
 * the stored response or, for card payments without external validation, runs card validation on
 * an IO coroutine. The view model's result LiveData feeds handleApiResponse, which ends with an
 * error, launches a payment app for an intent URI, exits on collect, or loads an allowed HTTPS
 * page in PayWebFragment. Results from the launched app return through resultLauncher as an
 * ExitEvent on the same LiveData, and finishWithResult sets the result and finishes.
 * deeplinkLaunched and the response survive recreation through saved instance state.
 */
package com.valdano.intent.sdk.ui.b2bPg

import analytics.UpiResponse
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.callback.BridgeCallback
import app.cardvalidation.CardValidationAction
import app.sdk.script.BaseRequest
import app.viewmodel.WebViewModel
import base.BaseActivity
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentModeType
import events.ApiResponse
import events.CollectEvent
import events.ErrorResult
import events.ExitEvent
import events.OpenAppEvent
import events.ParseErrorResult
import events.ResultWrapper
import events.UiEvent
import events.WebViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import app.sdk.EventTracker
import app.sdk.SdkHelper
import viewmodel.B2BPViewModel
import viewmodel.B2BPViewModelFactory
import viewmodel.B2BPgV2ViewModel
import app.pay.web.PayWebFragment
import org.json.JSONObject
import payment.PaymentViewModelHolder
import java.net.URL
import java.util.Locale

class B2bPgActivity : BaseActivity(), BridgeCallback {

    /**
     * Set once the target app has been started, then saved and restored so that a re-delivered
     * OpenAppEvent after recreation does not launch the app a second time.
     */
    private var deeplinkLaunched = false

    /**
     * Built in onCreate as a B2BPgV2ViewModel; later code casts it back to that type to read the
     * request.
     */
    lateinit var b2BPgBaseViewModel: B2BPViewModel

    /**
     * Launcher for the external payment app, registered at construction as the Activity Result API
     * requires registration before the activity starts.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleUpiResult(result)
        }

    /**
     * Single pending callback for openAppIntent; each call replaces it, so only the most recent
     * caller receives the bridgeLauncher result.
     */
    private var onBridgeAnswer: ((ActivityResult) -> Unit)? = null

    private val bridgeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onBridgeAnswer?.invoke(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b2b_pg)

        // Created through the factory with the object factory and the intent extras;
        // ViewModelProvider hands back the same instance after a configuration change.
        if (!::b2BPgBaseViewModel.isInitialized) {
            b2BPgBaseViewModel = ViewModelProvider(
                this, B2BPViewModelFactory(getObjectFactory(), intent.extras)
            )[B2BPgV2ViewModel::class.java]
        }
        // The response comes from the launch intent, but a value saved in onSaveInstanceState
        // wins; getString falls back to the intent value when the key is absent.
        var b2bResponseString: String? = intent.getStringExtra("B2B_PG_Response")
        savedInstanceState?.let {
            deeplinkLaunched = it.getBoolean("deeplink_launched", false)
            b2bResponseString = it.getString("B2B_PG_Response", b2bResponseString)
        }

        // Defaults to true when the extra is missing, and is passed on to the view model, card
        // validation and the launched app.
        val showLoaderOnLaunch = intent.getBooleanExtra("show_loader_on_launch", true)

        // if extra card validation exists then skip new card validation
        val isCardValidationRequired =
            (((b2BPgBaseViewModel as B2BPgV2ViewModel).request.paymentMode == PaymentModeType.CARD.name
                    && getObjectFactory().get(
                "isExternalCardValidation"
            ) == null))

        // Example: paymentMode "CARD" with no factory entry takes this branch. The view model's
        // start is not called here, and the flow continues through validateCardDetails instead.
        if (isCardValidationRequired) {
            Logger.info("PgActivity", "New card details validation required", null)
            // Tracking sits in try/catch, so a failure to send the event is only logged and does
            // not stop the payment flow.
            try {
                val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                val timedEvent = eventTracker.createTimedEvent("VALIDATE_CARD_DETAILS_INTERNAL_CALL")
                eventTracker.sendEvent(timedEvent)
            } catch (exception: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            /* we need to perform card validation */
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on Dispatchers.IO inside lifecycleScope, so the suspend validation is
                // cancelled if the activity is destroyed.
                validateCardDetails(
                    context = this@B2bPgActivity,
                    showLoaderOnLaunch = showLoaderOnLaunch,
                    actualResponse = b2bResponseString
                )
            }
        } else {
            b2BPgBaseViewModel.start(b2bResponseString, showLoaderOnLaunch)
        }
        // LiveData delivers its latest value once the observer becomes active, so a result set by
        // start before this line is still handled.
        b2BPgBaseViewModel.result.observe(this) { event ->
            handleApiResponse(showLoaderOnLaunch, event)
        }
        b2BPgBaseViewModel.loaderVisible.observe(this) { visible ->
            showLoader(visible)
        }
    }

    /**
     * Saves the launch flag and, only when non-blank, the view model's current response, which
     * onCreate reads back ahead of the intent value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("deeplink_launched", deeplinkLaunched)
        b2BPgBaseViewModel.response?.takeIf { it.isNotBlank() }?.let { outState.putString("B2B_PG_Response", it) }
    }

    /**
     * Turns the payment app's return into an ExitEvent. It uses the parsed UpiResponse text when
     * present, otherwise the repository's "FAILED" message for a cancelled result, else null.
     * Example: RESULT_CANCELED with no parseable data gives the "FAILED" message and
     * isUserCancelled true.
     */
    private fun handleUpiResult(result: ActivityResult) {
        val userCancelled = result.resultCode == RESULT_CANCELED
        val errorMessage: String? =
            UpiResponse.from(result.data)?.toString() ?: if (userCancelled) {
                b2BPgBaseViewModel.repository["FAILED"]?.errorMessage
            } else {
                null
            }
        val mapOfData = mapOf(
            "response" to errorMessage,
            "isUserCancelled" to userCancelled,
            "targetPackageName" to b2BPgBaseViewModel.targetPackageName
        )
        try {
            val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
            val timedEvent =
                eventTracker.createTimedEvent("B2B_PG_UPI_APP_RETURNED_RESULT")
            mapOfData.forEach { (key, value) ->
                timedEvent.addEventData(key, value)
            }
            eventTracker.sendEvent(timedEvent)
        } catch (exception: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        // Setting value directly fits here because activity result callbacks run on the main
        // thread. The observer then routes the event through handleApiResponse to
        // finishWithResult.
        b2BPgBaseViewModel.result.value = ExitEvent(errorMessage, userCancelled, null)
    }

    /**
     * Only ResultWrapper and ExitEvent are acted on; any other UiEvent is ignored.
     */
    private fun handleApiResponse(showLoaderOnLaunch: Boolean, event: UiEvent) {
        if (event is ResultWrapper) {
            Logger.info("PgActivity", "handling api response: ${event.result}", null)
            when (val result = event.result) {
                is ErrorResult -> {
                    // API and parse errors both end with RESULT_CANCELED and differ only in
                    // key_error_code; key_error_result is added only when the message is non-null.
                    val intent = Intent().apply {
                        putExtra("key_error_code", "ERROR_B2B_API_RETURNED_ERROR")
                        result.message?.let { putExtra("key_error_result", it) }
                    }
                    finishWithResult(RESULT_CANCELED, intent)
                }

                is ParseErrorResult -> {
                    val intent = Intent().apply {
                        putExtra("key_error_code", "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE")
                        result.message?.let { putExtra("key_error_result", it) }
                    }
                    finishWithResult(RESULT_CANCELED, intent)
                }

                else -> handleOtherApiResponse(showLoaderOnLaunch, result)
            }
        } else if (event is ExitEvent) {
            val txnResult = event.txnResult
            val cancelled = event.cancelled
            val extras = event.extras
            val intent = Intent().apply {
                putExtra("key_txn_result", txnResult)
                extras?.let { putExtras(it) }
            }
            Logger.info("PgActivity", "exiting, was cancelled = $cancelled, key_txn_result = $txnResult", null)
            // Only an explicit true cancels; false or null returns RESULT_OK, so the
            // ExitEvent("OK", false, null) from a collect ends as success.
            if (cancelled == true) {
                finishWithResult(RESULT_CANCELED, intent)
            } else {
                finishWithResult(RESULT_OK, intent)
            }
        }
    }

    /**
     * Handles the non-error API outcomes; each branch sends a tracking event and then either
     * launches something or finishes with a result.
     */
    private fun handleOtherApiResponse(showLoaderOnLaunch: Boolean, result: ApiResponse) {
        when (result) {
            is OpenAppEvent -> {
                val uri = Uri.parse(result.url)
                val packageName = result.packageName

                // A blank package name is reported to the view model, and finishWithResult is
                // called with a cancelled code.
                if (packageName.isNullOrBlank()) {
                    b2BPgBaseViewModel.reportError(
                        uri?.toString(), packageName, "TARGET_APP_PACKAGE_NAME_NULL"
                    )
                    Logger.info("PgActivity", "Target app package name is null", null)
                    val i = Intent()
                    i.putExtra("key_error_code", "ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL")
                    finishWithResult(RESULT_CANCELED, i)
                } else if (deeplinkLaunched) {
                    Logger.info("PgActivity", "app intent was already launched", null)
                    return
                }
                // setPackage restricts the VIEW intent to the target package, and the loader flag
                // is forwarded as an extra.
                val intent = Intent(
                    Intent.ACTION_VIEW, uri
                ).apply {
                    setPackage(packageName)
                    putExtra("show_loader_on_launch", showLoaderOnLaunch)
                }
                // Skips the launch while the activity is already finishing.
                if (isFinishing) {
                    Logger.info("PgActivity", "activity is finishing, cannot launch intent", null)
                    return
                }
                // resolveActivity checks that the target package has an activity for this URI
                // before anything is launched.
                if (intent.resolveActivity(packageManager) != null) {
                    val intentUrl = uri?.toString()
                    val merchantAppId = getObjectFactory().context?.packageName.orEmpty()
                    val mapOfData = mapOf(
                        "intentUri" to intentUrl,
                        "targetPackageName" to packageName,
                        "merchantAppId" to merchantAppId
                    )
                    try {
                        val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                        val timedEvent =
                            eventTracker.createTimedEvent("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS")
                        mapOfData.forEach { (key, value) ->
                            timedEvent.addEventData(key, value)
                        }
                        eventTracker.sendEvent(timedEvent)
                    } catch (exception: Exception) {
                        Logger.error(
                            "EventDebug", "error in send event"
                        )
                    }
                    Logger.info("PgActivity", "starting app $packageName", null)
                    resultLauncher.launch(intent)
                    // The flag is set only after the launch call, so a missing app or a blank
                    // package leaves it false.
                    deeplinkLaunched = true
                } else {
                    Logger.info("PgActivity", "$packageName cannot resolve intent", null)
                    b2BPgBaseViewModel.reportError(
                        uri?.toString(), packageName, "INTENT_RESOLVE_ACTIVITY_NULL"
                    )
                    val i = Intent()
                    i.putExtra("key_error_code", "ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME")
                    finishWithResult(RESULT_CANCELED, i)
                }
            }

            // The collect flow needs no app switch: the screen exits as success by setting
            // ExitEvent("OK", false, null) back on the LiveData.
            CollectEvent -> {
                try {
                    val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                    val timedEvent = eventTracker.createTimedEvent("B2B_PG_HANDLE_COLLECT")
                    eventTracker.sendEvent(timedEvent)
                } catch (exception: Exception) {
                    Logger.error("EventDebug", "error in send event")
                }
                b2BPgBaseViewModel.result.value = ExitEvent(
                    "OK", false, null
                )
            }

            is WebViewEvent -> {
                val url = result.url
                val payPageContext = result.payPageContext
                val merchantAppId = getObjectFactory().context?.packageName.orEmpty()
                val mapOfData = mapOf(
                    "url" to url, "merchantAppId" to merchantAppId
                )
                try {
                    val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
                    val timedEvent =
                        eventTracker.createTimedEvent("B2B_PG_WEBVIEW_OPENING_STARTED")
                    mapOfData.forEach { (key, value) ->
                        timedEvent.addEventData(key, value)
                    }
                    eventTracker.sendEvent(timedEvent)
                } catch (exception: Exception) {
                    Logger.error("EventDebug", "error in send event")
                }
                if (url.isBlank() || !isValidWebUrl(url)) {
                    val i = Intent()
                    i.putExtra("key_error_code", "ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR")
                    i.putExtra("key_error_result", url)
                    finishWithResult(RESULT_CANCELED, i)
                } else {
                    Logger.info("PgActivity", "opening in wv", null)
                    // Hides the activity's own loader before handing the page to PayWebFragment.
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // payPageContext is stored in the object factory before the fragment is
                    // created, and the same factory is passed to it as a parcelable argument.
                    getObjectFactory().put("payPageContext", payPageContext)
                    val fragmentTransaction: FragmentTransaction =
                        supportFragmentManager.beginTransaction()
                    // replace swaps out any fragment already in the container, so a second
                    // WebViewEvent loads a fresh page fragment.
                    fragmentTransaction.replace(
                        findViewById<FragmentContainerView>(R.id.fragment_container_core_view).id,
                        PayWebFragment().apply {
                            arguments = Bundle().apply {
                                putString("URL", url)
                                putParcelable("data_factory", this@B2bPgActivity.getObjectFactory())
                            }
                        },
                    ).commit()
                }
            }
        }
    }

    /**
     * Reads the card from the request's paymentMode JSON and validates it; a valid card goes on
     * to the payment, an invalid one ends in an error result.
     */
    private suspend fun validateCardDetails(
        context: Context,
        showLoaderOnLaunch: Boolean,
        actualResponse: String?,
    ) {
        // Missing JSON objects become empty JSONObjects, and missing fields become empty strings
        // through optString.
        val paymentMode = JSONObject((b2BPgBaseViewModel as B2BPgV2ViewModel).request.paymentModeJson)
        val card = paymentMode.optJSONObject("cardDetails") ?: JSONObject()
        val expiry = card.optJSONObject("expiry") ?: JSONObject()
        // No key id or encryption key is passed, so this CardPaymentMode serializes cardNumber and
        // cvv in plain form.
        val cardPaymentMode = CardPaymentMode(
            card.optString("cardNumber"),
            card.optString("cardHolderName"),
            card.optString("cvv"),
            expiry.optString("month"),
            expiry.optString("year"),
            paymentMode.optString("merchantUserId"),
            null,
            null,
        )
        // The holder bundles this activity, the stored response and the loader flag for
        // CardValidationAction, which is then invoked directly as a function.
        val holder = PaymentViewModelHolder(this, lazyOf(actualResponse), showLoaderOnLaunch)
        CardValidationAction(cardPaymentMode, getObjectFactory(), false, holder)()
    }

    /**
     * Bridge callback for a finished page; postValue may be called off the main thread, and the
     * ExitEvent still reaches handleApiResponse on the main thread.
     */
    override fun onPageResult(result: String?) {
        b2BPgBaseViewModel.result.postValue(ExitEvent(result, false, null))
    }

    override fun openAppIntent(intent: Intent, onAnswer: (ActivityResult) -> Unit) {
        // The launch runs on the UI thread, and the callback is stored first so bridgeLauncher
        // finds it when the result arrives.
        runOnUiThread {
            onBridgeAnswer = onAnswer
            bridgeLauncher.launch(intent)
        }
    }

    /**
     * Forwards the request to this activity's WebViewModel through postValue.
     */
    override fun answerPage(request: BaseRequest) {
        ViewModelProvider(this)[WebViewModel::class.java].result.postValue(request)
    }

    /**
     * Tracks the result code and extras, then calls setResult and finish. A tracking exception is
     * caught, so the result is still set.
     */
    fun finishWithResult(resultCode: Int, intent: Intent) {
        val mapOfData = mapOf(
            "resultCode" to resultCode.toString(),
            "intentExtras" to (intent.extras?.toString() ?: "")
        )
        try {
            val eventTracker = SdkHelper.getFactory().get(EventTracker::class.java)
            val timedEvent = eventTracker.createTimedEvent("B2B_PG_MERCHANT_RESULT_SENT")
            mapOfData.forEach { (key, value) ->
                timedEvent.addEventData(key, value)
            }
            eventTracker.sendEvent(timedEvent)
        } catch (exception: Exception) {
            Logger.error("EventDebug", "error in send event")
        }
        setResult(resultCode, intent)
        finish()
    }

    /**
     * A null value from the LiveData is ignored, leaving the progress bar as it is.
     */
    private fun showLoader(visible: Boolean?) {
        visible?.let {
            findViewById<ProgressBar>(R.id.progressBar).visibility =
                if (visible) View.VISIBLE else View.GONE
        }
    }

    private fun isValidWebUrl(url: String?): Boolean {
        val result = !url.isNullOrEmpty() && url.lowercase(Locale.ROOT).startsWith("https://")
                && URL(url).host.endsWith(".payments.example")
                && !url.lowercase(Locale.ROOT).contains("javascript")
        Logger.debug("PgActivity", "$url url validity result : $result")
        return result
    }
}
