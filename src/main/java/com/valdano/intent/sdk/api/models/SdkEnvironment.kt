/*
 * Environment chosen at init; the Flutter plug-in matches Dart's text against the exact constant
 * names.
 */
package com.valdano.intent.sdk.api.models

enum class SdkEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR,
}
