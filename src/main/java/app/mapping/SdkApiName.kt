/*
 * Names the SDK APIs; only the one payment API is listed.
 */
package app.mapping

enum class SdkApiName {
    PG_PAY_V2_SIMPLE,
}
