/*
 * Types the payment view model posts to its screen: a UiEvent is either an ExitEvent or a
 * ResultWrapper around one ApiResponse, and the ApiResponse tells the screen how to go on or why
 * it cannot.
 */
package events

import android.os.Bundle
import app.paypage.PayPageContext

/** What the payment screen's view model tells the screen. */
interface UiEvent

/** The payment gateway's answer, parsed. */
class ResultWrapper(val result: ApiResponse) : UiEvent

/** Ends the payment screen with txnResult; cancelled ends it as RESULT_CANCELED. */
class ExitEvent(val txnResult: String?, val cancelled: Boolean?, val extras: Bundle?) : UiEvent

abstract class ApiResponse

/**
 * The gateway's refusal or a failed fetch; message is the gateway's text or the exception's
 * message.
 */
class ErrorResult(val message: String?) : ApiResponse()

/**
 * A reply that could not be read, or that has an unknown type.
 */
class ParseErrorResult(val message: String?) : ApiResponse()

/** Open url in the app packageName. */
class OpenAppEvent(val url: String, val packageName: String?) : ApiResponse()

/** The payment request went to the payer's UPI app as a collect request. */
object CollectEvent : ApiResponse()

/** Open the checkout page at url. */
class WebViewEvent(val url: String, val payPageContext: PayPageContext) : ApiResponse()
