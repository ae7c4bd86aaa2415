/*
 * Holds URIs the SDK uses; each is parsed once, on first access to the object.
 */
package app.mapping

import android.net.Uri

object SdkUris {
    /** The URI every UPI app registers for. */
    val intentUri: Uri = Uri.parse("upi://pay")
}
