/*
 * Any 2xx code counts as success: 204 passes, while 301 and 404 fail.
 */
package app.config

class HttpResult(val code: Int, val body: String) {
    val isSuccess: Boolean
        get() = code in 200..299
}
