package app.config

/**
 * What NetworkRequestsKt sends requests through; HttpEngine is the implementation.
 */
interface HttpClient
