/*
 * Helpers around the package manager and the payment app package, all going through the factory's
 * process context.
 */
package app.mapping

import android.content.Intent
import android.content.pm.ResolveInfo
import app.sdk.ObjectFactory

object PackageUtils {
    /** The payment app that answers app-comm requests such as the mapping id. */
    const val PAYMENT_APP_PACKAGE = "com.valdano.app"

    /**
     * Returns null when no context is set.
     */
    fun queryActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        objectFactory.context?.packageManager?.queryIntentActivities(intent, 0)

    /**
     * Throws when no context is set or the package is not installed.
     */
    fun getPackageVersion(objectFactory: ObjectFactory, packageName: String): Long =
        objectFactory.context!!.packageManager.getPackageInfo(packageName, 0).longVersionCode

    /**
     * Ignores the factory and always returns the constant.
     */
    fun getPackageName(objectFactory: ObjectFactory): String = PAYMENT_APP_PACKAGE

    /** Drops what the payment screen put into the factory for its page. */
    fun release(objectFactory: ObjectFactory) {
        // Stores null instead of removing the key, so later reads return null.
        objectFactory.put("payPageContext", null)
    }
}
