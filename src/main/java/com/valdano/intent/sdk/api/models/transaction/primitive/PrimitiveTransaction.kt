/*
 * Order transaction carrying a raw request JSON string and an optional target app package. orderId
 * returns primitiveOrderId, and toString puts the package and request before the base orderId
 * text.
 */
package com.valdano.intent.sdk.api.models.transaction.primitive

import com.valdano.intent.sdk.api.models.transaction.OrderTransaction

class PrimitiveTransaction(
    private val primitiveOrderId: String,
    private val primitiveToken: String,
    val requestJSON: String,
    val targetAppPackageName: String?
) : OrderTransaction(primitiveOrderId, primitiveToken) {
    override val orderId: String
        get() = primitiveOrderId

    override fun toString(): String {
        return "targetAppPackageName = $targetAppPackageName | requestJSON = $requestJSON | ${super.toString()}"
    }
}
