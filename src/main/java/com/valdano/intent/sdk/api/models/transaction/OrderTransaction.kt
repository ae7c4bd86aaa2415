/*
 * Abstract base for order transactions that hold a token, whose toString prints the subclass's
 * orderId.
 */
package com.valdano.intent.sdk.api.models.transaction

abstract class OrderTransaction(orderId: String, val token: String) {
    abstract val orderId: String
    override fun toString(): String {
        return "orderId = $orderId"
    }
}
