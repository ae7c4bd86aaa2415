/*
 * Lets the web client ask its owner to run JavaScript text; script may be null.
 */
package app.webview

interface PaymentWebviewClientCallback {
    fun runScript(script: String?)
}
