/*
 * Sealed base of payment modes, whose toJson starts each object with the enum's name under "type".
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONObject

sealed class PaymentMode(val type: PaymentModeType) {
    open fun toJson(): JSONObject {
        return JSONObject()
            .put("type", type.name)
    }

    companion object
}
