package app.sdk.pgv2.request

import java.io.Serializable

/**
 * The payment screen's request: the order token, the paymentMode JSON text and, under
 * paymentMode, its type.
 */
class B2bPgV2RequestInternal(
    val token: String,
    val paymentModeJson: String,
    val paymentMode: String,
) : Serializable
