package com.valdano.intent.sdk.api

/**
 * An installed app that handles UPI intents: a() is its label, b() its package, c() its version
 * code.
 */
class InstalledAppInfo(
    private val packageName: String,
    private val applicationName: String,
    private val version: Long,
) {
    fun a(): String = applicationName

    fun b(): String = packageName

    fun c(): Long = version
}
