/*
 * The kinds of payment mode a transaction can use.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

enum class PaymentModeType {
    UPI_INTENT,
    PPE_INTENT,
    CARD,
}
