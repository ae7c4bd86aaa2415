/*
 * Any code outside 1 to 4, such as 0, maps to null.
 */
package app.mapping

/**
 * Names the payment mode detail codes of B2bPgIntentFactory.trackPaymentRequest.
 */
object PaymentModeMapper {
    fun map(code: Int): String? = when (code) {
        1 -> "INSTRUMENT_CONSTRAINTS"
        2 -> "DEBIT_ONLY"
        3 -> "UPI_INTENT"
        4 -> "ONE_CLICK_PAY"
        else -> null
    }
}
