/*
 * Lets the page ask whether a runtime permission is granted. With no process context set, the
 * comparison fails and the answer is false.
 */
package app.bridge

import android.content.pm.PackageManager
import android.webkit.JavascriptInterface
import app.sdk.ObjectFactory

/** The checkout page's "SMSManager" and "PermissionManager". */
class SmsPermissionBridge {
    @JavascriptInterface
    fun isPermissionGranted(permission: String): Boolean =
        ObjectFactory.context?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
