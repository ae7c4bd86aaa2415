package sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the payment app's reply, null when there is none. Only the
 * first reply counts.
 */
class SdkCallback(private val continuation: Continuation<String>) : (String?) -> Unit {
    private var resumed = false

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun invoke(reply: String?) {
        if (resumed) return
        resumed = true
        (continuation as Continuation<String?>).resume(reply)
    }
}
