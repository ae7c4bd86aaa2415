/*
 * Robolectric tests of paying by card through the plug-in. Each test opens the fake gateway in a
 * use block so it closes afterwards, initialises the plug-in and starts a transaction with a
 * card's JSON as the payment mode. A card the validator accepts leads to the checkout page in a
 * PayWebFragment. A rejected card ends the screen cancelled with the validator's message. The card
 * JSON is checked in plain and in RSA-encrypted form.
 */
package app.cardvalidation

import android.app.Activity
import android.util.Base64
import app.pay.web.PayWebFragment
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.api.models.transaction.paymentMode.CardPaymentMode
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import com.valdano.intent.sdk.widgets.PhWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.FlutterHost
import java.security.KeyPairGenerator
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest {
    private val host = FlutterHost()

    /**
     * The defaults make a card that passes validation, and each test changes one field. key is a
     * Base64 public key that switches the JSON to encrypted fields, with 7 as their key id.
     */
    private fun card(number: String = "4111111111111111", cvv: String = "123", year: String = "2099", key: String? = null) =
        CardPaymentMode(number, "Asha Rao", cvv, "12", year, "U1", 7L, key)

    private fun payByCard(card: CardPaymentMode): B2bPgActivity =
        host.startTransaction(card.toJson().toString(), null).second

    @Test
    fun validCardOpensTheGatewayPage() {
        host.startGateway().use {
            host.init()
            val screen = payByCard(card())

            // The fragment appears only after the gateway's answer arrives, so the test waits
            // until it has a view before it looks up the web view.
            host.awaitUntil { screen.supportFragmentManager.fragments.any { it is PayWebFragment && it.view != null } }
            val webView = screen.supportFragmentManager.fragments[0].requireView().findViewById<PhWebView>(R.id.webView)
            assertEquals("https://checkout.payments.example/pay/T1", shadowOf(webView).lastLoadedUrl)
            assertFalse(screen.isFinishing)
        }
    }

    @Test
    fun invalidCardsEndInTheValidatorsMessage() {
        host.startGateway().use {
            host.init()
            fun errorOf(card: CardPaymentMode): String? {
                val screen = payByCard(card)
                host.awaitUntil { screen.isFinishing }
                assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
                // Validation failures use the same error code as a gateway refusal, so only the
                // message tells them apart.
                assertEquals("ERROR_B2B_API_RETURNED_ERROR", shadowOf(screen).resultIntent.getStringExtra("key_error_code"))
                return shadowOf(screen).resultIntent.getStringExtra("key_error_result")
            }

            assertEquals("Invalid card number", errorOf(card(number = "4111111111111112")))
            assertEquals("Invalid or past expiry date", errorOf(card(year = "2001")))
            assertEquals("CVV must be 3 or 4 digits", errorOf(card(cvv = "12a")))
            // An empty CVV gives the empty-details message and not the CVV format message, so the
            // emptiness check comes first.
            assertEquals("Card details are empty. Please enter valid card details!", errorOf(card(cvv = "")))
        }
    }

    @Test
    fun cardJsonIsPlainOrEncryptedWithThePublicKey() {
        val plain = card().toJson().getJSONObject("cardDetails")
        assertEquals("4111111111111111", plain.getString("cardNumber"))
        assertEquals("123", plain.getString("cvv"))

        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
        val encrypted = card(key = publicKey).toJson().getJSONObject("cardDetails")
        // The test decrypts with PKCS#1 v1.5 padding, so the card model must encrypt with that
        // same RSA padding.
        fun decrypt(text: String) = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            .apply { init(Cipher.DECRYPT_MODE, keys.private) }
            .doFinal(Base64.decode(text, Base64.NO_WRAP)).decodeToString()
        assertEquals("4111111111111111", decrypt(encrypted.getString("encryptedCardNumber")))
        assertEquals("123", decrypt(encrypted.getString("encryptedCvv")))
        assertFalse(encrypted.has("cardNumber") || encrypted.has("cvv"))
        assertEquals(7L, encrypted.getLong("encryptionKeyId"))
    }
}
