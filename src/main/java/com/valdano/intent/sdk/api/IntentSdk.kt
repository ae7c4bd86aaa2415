/*
 * Entry point: init fills the shared ObjectFactory state that the rest of the SDK reads, and
 * getInstalledApps depends on init having run.
 */
package com.valdano.intent.sdk.api

import android.content.Context
import app.logging.Logger
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import app.sdk.events.InitEventSender
import app.sdk.logconfig.LogConfig
import com.valdano.intent.sdk.api.models.SdkEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The SDK's public facade.
 */
object IntentSdk {

    /**
     * Starts the SDK: sets the process factory, the environment, the flow id and logging, reads
     * the merchant and app ids from the host app's manifest meta-data, sends the INIT event and
     * syncs the SDK config in the background.
     */
    @JvmStatic
    fun init(context: Context, environment: SdkEnvironment, flowId: String, enableLogging: Boolean) {
        // The application context is kept instead of the caller's, so no activity is held for the
        // life of the process.
        ObjectFactory.context = context.applicationContext
        val objectFactory = ObjectFactory()
        // Setting this is what stops SdkHelper.getFactory from throwing
        // SdkNotInitializedException.
        SdkHelper.factory = objectFactory
        ObjectFactory.setValue("merchantSdkEnv", environment)
        SdkHelper.storeFlowId(objectFactory, flowId)
        Logger.config = LogConfig(enableLogging)
        for (key in listOf("com.valdano.android.sdk.MerchantId", "com.valdano.android.sdk.AppId")) {
            // Missing meta-data stores null under the key. toString turns a numeric value, such as
            // an integer id, into its decimal text.
            ObjectFactory.setValue(key, ObjectFactory.getMetadata(key)?.toString())
        }
        InitEventSender.sendInitEvent(objectFactory)
        // init returns without waiting for the sync, and ConfigProvider reads null until one has
        // stored a config.
        CoroutineScope(Dispatchers.IO).launch { SdkHelper.syncSdkConfig() }
    }

    /** The installed UPI apps; throws SdkNotInitializedException before init. */
    @JvmStatic
    fun getInstalledApps(): ArrayList<InstalledAppInfo> = SdkHelper.getInstalledApps(SdkHelper.getFactory())
}
