package com.valdano.intent.sdk.api

/**
 * An installed app that handles UPI intents: its package, its label and its version code.
 */
class InstalledAppInfo(
    val packageName: String,
    val applicationName: String,
    val version: Long,
)
