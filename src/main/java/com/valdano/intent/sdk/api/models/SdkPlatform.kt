/*
 * Platforms the SDK can name; only native is listed.
 */
package com.valdano.intent.sdk.api.models

enum class SdkPlatform {
    NATIVE,
}
