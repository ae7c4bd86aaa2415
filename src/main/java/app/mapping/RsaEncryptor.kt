/*
 * Encrypts a string with an RSA public key that is given as Base64 of X.509 bytes, and returns the
 * ciphertext as unwrapped Base64.
 */
package app.mapping

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

object RsaEncryptor {

    fun encrypt(textToEncrypt: String, publicKey: String): String {
        return try {
            // Decode the Base64 key string to bytes
            val keyBytes = Base64.decode(publicKey, Base64.NO_WRAP)

            // Now it's an X.509 key
            val keySpec = X509EncodedKeySpec(keyBytes)
            val factory = KeyFactory.getInstance("RSA")

            // This returns a standard PublicKey object (RSAPublicKey)
            val finalPublicKey = factory.generatePublic(keySpec)

            // PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes, so a 2048-bit
            // key takes at most 245 bytes of UTF-8 text, and longer input fails in doFinal.
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, finalPublicKey)
            Base64.encodeToString(
                cipher.doFinal(textToEncrypt.toByteArray()),
                Base64.NO_WRAP
            )
        } catch (e: Exception) {
            // Any failure, whether a bad key or oversized input, ends here and yields an empty
            // string instead of an exception.
            e.printStackTrace()
            ""
        }
    }
}
