/*
 * Wraps a JavaScript string as a request, passing 0 to BaseRequest.
 */
package app.sdk.script

class ScriptRequest(val javaScript: String) : BaseRequest(0) {
}
