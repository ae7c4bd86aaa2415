/*
 * Holds the logging switch; withPpeSuffix turns "Net" into "Net_PPE".
 */
package app.sdk.logconfig

class LogConfig(val enabled: Boolean) {
    companion object {
        fun withPpeSuffix(tag: String) = "${tag}_PPE"
    }
}
