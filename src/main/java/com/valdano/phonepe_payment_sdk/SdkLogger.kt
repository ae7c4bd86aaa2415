/*
 * Writes info log lines under one fixed tag, only while enabled.
 */
package com.valdano.phonepe_payment_sdk

import android.util.Log

object SdkLogger {
    /**
     * Starts false, so nothing is logged until set true.
     */
    var isEnabled: Boolean = false

    fun log(message: String) {
        if (isEnabled) Log.i("phonepe_payment_sdk", message)
    }
}
