/*
 * Turns JavaScript on at construction, before any page loads, so the bridges and callback scripts
 * can run. The constructor matches the signature used for XML inflation.
 */
package com.valdano.intent.sdk.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The checkout page's web view, with JavaScript on. */
class PhWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
    }
}
