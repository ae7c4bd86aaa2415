package app.sdk.script

/**
 * A request from the SDK to the checkout page, of the given type.
 */
open class BaseRequest(val type: Int)
