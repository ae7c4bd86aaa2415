/*
 * A shared callback that takes a string result and ignores it.
 */
package app.sdk.events

object NoOpCallback : (String) -> Unit {
    override fun invoke(value: String) {
        // No-operation
    }
}
