/*
 * Runs the card checks in a fixed order, stops at the first failure and records its message in one
 * process-wide field that all callers share.
 */
package app.cardvalidation

import app.sdk.ObjectFactory
import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import java.util.Calendar

/**
 * Checks a card's details; errorMessage tells what the last failed check found.
 */
object CardValidator {
    @Volatile
    var errorMessage: String? = null

    fun validate(card: CardPaymentMode, objectFactory: ObjectFactory): Boolean {
        // Only the first failing check is reported. For example, a bad number together with an
        // empty name gives "Invalid card number".
        errorMessage = when {
            !isLuhnValid(card.cardNumber) -> "Invalid card number"
            !isExpiryValid(card.expiryMonth, card.expiryYear) -> "Invalid or past expiry date"
            !card.cvv.matches(Regex("\\d{3,4}")) -> "CVV must be 3 or 4 digits"
            card.cardHolderName.isBlank() -> "Card holder name is empty"
            else -> null
        }
        return errorMessage == null
    }

    private fun isLuhnValid(number: String): Boolean {
        // Only 12 to 19 plain digits pass; spaces or dashes fail.
        if (!number.matches(Regex("\\d{12,19}"))) return false
        val sum = number.reversed().mapIndexed { index, c ->
            val digit = c - '0'
            // Every second digit from the right is doubled, with 9 subtracted past 9 (7 gives 14,
            // then 5). For 4242424242424242 the reversed digits give eight 2s and eight 4s doubled
            // to 8: 16 + 64 = 80, which is valid.
            if (index % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        return sum % 10 == 0
    }

    /** A two-digit year is taken as 20YY; the card is valid through its expiry month. */
    private fun isExpiryValid(month: String, year: String): Boolean {
        // The month must be exactly two digits: "03" passes, while "3" and "13" fail.
        val expiryMonth = month.toIntOrNull()?.takeIf { month.length == 2 && it in 1..12 } ?: return false
        // "27" becomes 2027; a four-digit "2027" is kept as it is.
        val expiryYear = year.toIntOrNull()?.let { if (year.length == 2) 2000 + it else it } ?: return false
        val now = Calendar.getInstance()
        val currentYear = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, hence the +1. A card expiring in the current month
        // still passes.
        return expiryYear > currentYear ||
            (expiryYear == currentYear && expiryMonth >= now.get(Calendar.MONTH) + 1)
    }
}
