/*
 * Turns a callback-style reply into a coroutine result: invoke resumes continuation with the
 * reply, which may be null.
 */
package sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the payment app's reply, null when there is none.
 */
class SdkCallback(private val continuation: Continuation<String>) : (String?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(reply: String?) {
        (continuation as Continuation<String?>).resume(reply)
    }
}
