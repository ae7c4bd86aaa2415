/*
 * Serializes a card payment to JSON on top of the base "type" field. It adds a fixed 3DS auth
 * mode, a nested cardDetails object and the merchant user id. When an encryption key is present,
 * the card number and CVV are RSA-encrypted and written under different key names.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import app.mapping.RsaEncryptor
import org.json.JSONObject

class CardPaymentMode(
    val cardNumber: String,
    val cardHolderName: String,
    val cvv: String,
    val expiryMonth: String,
    val expiryYear: String,
    private val merchantUserId: String,
    private val encryptionKeyId: Long?,
    private val encryptionKey: String?
) : PaymentMode(PaymentModeType.CARD) {

    /**
     * Example: with encryptionKey null, cardDetails holds plain "cardNumber" and "cvv". With a
     * non-blank key, it holds "encryptedCardNumber" and "encryptedCvv" instead.
     */
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            put("authMode", "3DS")
            val cardDetailsJSON = JSONObject().apply {
                // takeIf yields the value only when the key is null or blank. JSONObject.put
                // returns the object, never null, so the run branch and its !! are reached only
                // when a non-blank key exists.
                cardNumber.takeIf { encryptionKey.isNullOrBlank() }?.let {
                    put(
                        "cardNumber", cardNumber
                    )
                } ?: run {
                    put(
                        "encryptedCardNumber",
                        RsaEncryptor.encrypt(cardNumber, encryptionKey!!)
                    )
                }
                cvv.takeIf { encryptionKey.isNullOrBlank() }?.let {
                    put("cvv", cvv)
                } ?: run {
                    put(
                        "encryptedCvv", RsaEncryptor.encrypt(cvv, encryptionKey!!)
                    )
                }
                // The key id is written whenever it is non-null, independent of whether a key was
                // supplied.
                encryptionKeyId?.let {
                    put("encryptionKeyId", encryptionKeyId)
                }
                put("cardHolderName", cardHolderName)
                put("expiry", JSONObject().apply {
                    put("month", expiryMonth)
                    put("year", expiryYear)
                })
            }
            put("cardDetails", cardDetailsJSON)
            put("merchantUserId", merchantUserId)
        }
    }
}
