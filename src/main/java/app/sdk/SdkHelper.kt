package app.sdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import app.logging.Logger
import app.mapping.PackageUtils
import app.mapping.SdkUris
import app.mapping.SignatureConstants
import app.sdk.api.ApiMethod
import app.sdk.config.ConfigApi
import com.valdano.intent.sdk.api.InstalledAppInfo
import com.valdano.intent.sdk.api.SdkNotInitializedException
import com.valdano.intent.sdk.api.models.SdkEnvironment
import com.valdano.intent.sdk.api.models.SdkPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.security.MessageDigest

/**
 * Static utility helper for the Intent SDK, serving as the central access point for the
 * process-scoped [ObjectFactory] and SDK-wide cross-cutting concerns.
 *
 * - Holds the process-scoped [factory] singleton; components access the factory via [getFactory].
 * - Manages SDK configuration synchronization via [syncSdkConfig].
 * - Handles APP_COMM_STARTED event emission via [sendAppCommStarted].
 * - Provides environment resolution via [getEnv] and [isTestEnv].
 * - Queries installed apps via [getInstalledApps] and stores the transaction flow ID via [storeFlowId].
 * - Implements a secondary signature check for the target app via [isSignatureValid].
 */
object SdkHelper {

    /**
     * Process-wide factory. It stays null until assigned, and while it is null getFactory throws
     * SdkNotInitializedException.
     */
    @JvmField
    var factory: ObjectFactory? = null

    init {
        // Referencing SdkPlatform.NATIVE makes that enum class load as soon as SdkHelper is first
        // used.
        SdkPlatform.NATIVE
    }

    /**
     * True only for SANDBOX and STAGE_SIMULATOR. RELEASE, which is the default when no environment
     * is stored, gives false, as does any other value.
     */
    fun isTestEnv(objectFactory: ObjectFactory): Boolean {
        return when (getEnv(objectFactory)) {
            SdkEnvironment.SANDBOX,
            SdkEnvironment.STAGE_SIMULATOR -> true

            else -> false
        }
    }

    /**
     * Syncs the SDK config through the config api, logging any failure instead of throwing.
     */
    suspend fun syncSdkConfig() {
        // Any exception is logged and swallowed, including SdkNotInitializedException from
        // getFactory, so callers never see a failure from this call.
        try {
            Logger.info("PpeInternal", "syncing config")

            val objectFactory = getFactory()
            Logger.info("APIHelperV2", "starting sync sdk config api call")
            ConfigApi.syncConfig(objectFactory)
        } catch (e: Exception) {
            Logger.info("PpeInternal", "failure in sync config api", e)
        }
    }

    /**
     * Sends one tracking event, then reports through callback. A null factory records
     * SDK_EXCEPTION and calls callback(null) at once. Otherwise it records APP_COMM_STARTED and
     * passes the callback to AppCommStartedJob.
     */
    fun sendAppCommStarted(
        factory: ObjectFactory?,
        method: ApiMethod,
        callback: (String?) -> Unit
    ) {
        val sdkExceptionEventData: Map<String, Any> =
            mapOf("sdkExceptionType" to "NULL_OBJECT_FACTORY")

        if (factory == null) {
            try {
                // Even when the argument is null, the tracker comes from the process-wide factory.
                // If that is unset too, getFactory throws and only the catch runs.
                val eventTracker = getFactory().get(EventTracker::class.java)
                val event = eventTracker.createTimedEvent("SDK_EXCEPTION")
                for (entry in sdkExceptionEventData.entries) {
                    event.addEventData(entry.key, entry.value)
                }
                eventTracker.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            // Runs even when event sending failed, so the caller always gets a result on this
            // path.
            callback.invoke(null)
        } else {
            val appCommEventData = mapOf("request" to method.name)
            try {
                val eventTracker = getFactory().get(EventTracker::class.java)
                val event = eventTracker.createTimedEvent("APP_COMM_STARTED")
                for (entry in appCommEventData.entries) {
                    event.addEventData(entry.key, entry.value)
                }
                eventTracker.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
            // A new CoroutineScope with no parent job, so the launched work is not cancelled along
            // with the caller.
            CoroutineScope(Dispatchers.IO).launch(block = AppCommStartedJob(factory, method, callback))
        }
    }

    /**
     * Get installed apps that can handle the SDK intent [android.net.Uri]
     *
     * @param objectFactory Instance of [ObjectFactory]
     * @return list of [InstalledAppInfo] for the matching apps
     */
    fun getInstalledApps(objectFactory: ObjectFactory): ArrayList<InstalledAppInfo> {
        // The intent carries only data, with no action or component, so any activity registered
        // for SdkUris.intentUri matches.
        val intent = Intent()
        intent.data = SdkUris.intentUri
        val activityInfoList: List<ResolveInfo>? =
            PackageUtils.queryActivities(objectFactory, intent)

        val appDetails = ArrayList<InstalledAppInfo>()

        val context: Context? = ObjectFactory.context
        // A missing context or a null query result gives an empty list rather than an exception.
        if (context != null && activityInfoList != null) {
            val packageManager = context.packageManager
            for (currentResolve in activityInfoList) {
                val pkgName = currentResolve.activityInfo.packageName
                val appName = packageManager.getApplicationLabel(
                    currentResolve.activityInfo.applicationInfo
                ).toString()
                // The version is looked up once for each resolved activity.
                val appVersionCode: Long =
                    PackageUtils.getPackageVersion(objectFactory, pkgName)
                appDetails.add(InstalledAppInfo(pkgName, appName, appVersionCode))
            }
        }

        return appDetails
    }

    /**
     * Stores the flowId reduced to alphanumeric characters with a max limit of 64 characters
     * @param flowId value representing unique id associated with payment flow
     */
    fun storeFlowId(objectFactory: ObjectFactory, flowId: String) {
        val maxLength = 64
        // Characters are removed before truncation, so the 64 limit counts only kept characters.
        // For example, "ord-12_3" becomes "ord123".
        val sanitizedFlowId = flowId.replace(Regex("[^A-Za-z0-9]"), "")
        val truncatedFlowId = sanitizedFlowId.take(maxLength)
        ObjectFactory.setValue("flowId", truncatedFlowId)
    }

    // Secondary check that the target package is signed with one of the known certificates
    fun isSignatureValid(objectFactory: ObjectFactory): Boolean {
        // Any failure here returns false instead of throwing, such as an unknown package, a null
        // context or an empty signer array.
        return try {
            val packageName = PackageUtils.getPackageName(objectFactory)

            // From API 28 signingInfo is read; older versions use the deprecated GET_SIGNATURES.
            // Both paths check only the first signer.
            val signature: Signature =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val packageInfo =
                        ObjectFactory.context!!.packageManager.getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNING_CERTIFICATES
                        )
                    packageInfo.signingInfo.apkContentsSigners[0]
                } else {
                    @Suppress("DEPRECATION")
                    val packageInfo =
                        ObjectFactory.context!!.packageManager.getPackageInfo(
                            packageName,
                            PackageManager.GET_SIGNATURES
                        )
                    @Suppress("DEPRECATION")
                    packageInfo.signatures[0]
                }

            val md = MessageDigest.getInstance("SHA-1")
            md.update(signature.toByteArray())
            // This is the Base64 of the SHA-1 of the certificate bytes. NO_WRAP keeps a newline
            // out of the string compared below.
            val encodedString = Base64.encodeToString(md.digest(), Base64.NO_WRAP)

            (objectFactory.get(SignatureConstants::class.java) as SignatureConstants?)!!

            // The result is true only when the digest equals one of these fixed values.
            encodedString == "0aYrwn6Wrr67g9zdoDq/ImCVAys=" ||
                encodedString == "TlC27Rq6uUWXaL/A2RDdGlMWuX8=" ||
                encodedString == "su9lJtCZUUoHLz+lpRyGVNv/paA=" ||
                encodedString == "tnXmXKRRgFpqurI+dt7L6nrkogw="
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Throws instead of returning null, so callers never handle a missing factory themselves.
     */
    fun getFactory(): ObjectFactory =
        factory ?: throw SdkNotInitializedException()

    /**
     * Falls back to RELEASE when nothing is stored under "merchantSdkEnv". A stored value of
     * another type throws ClassCastException.
     */
    fun getEnv(objectFactory: ObjectFactory): SdkEnvironment = ObjectFactory.getValue("merchantSdkEnv")
        as SdkEnvironment? ?: SdkEnvironment.RELEASE
}
