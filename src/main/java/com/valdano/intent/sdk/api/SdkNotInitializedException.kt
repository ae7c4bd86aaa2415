package com.valdano.intent.sdk.api

/**
 * Thrown by SdkHelper.getFactory until the SDK's init has run.
 */
class SdkNotInitializedException : Exception("SDK is not initialized")
