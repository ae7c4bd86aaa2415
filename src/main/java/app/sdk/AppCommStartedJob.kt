/*
 * A coroutine job, invoked with a scope, that binds to the payment app's service, waits for the
 * binder, makes one transaction, then always unbinds before calling back. The CompletableDeferred
 * joins the binding callback to the suspended invoke: a connection completes it with the binder,
 * and a failed bind completes it with null. Errors while binding or transacting are logged and
 * become a null reply.
 */
package app.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import app.logging.Logger
import app.mapping.PackageUtils
import app.sdk.api.ApiMethod
import app.sdk.api.Param
import binder.BinderProxy
import binder.BinderStub
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.util.concurrent.Executor

/**
 * Binds to the payment app's app-comm service, sends it the method's name and params and hands
 * its reply to the callback: null when the app can't be bound or fails to answer.
 */
class AppCommStartedJob(
    private val factory: ObjectFactory,
    private val method: ApiMethod,
    private val callback: (String?) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = factory.context
        // A CompletableDeferred takes only its first completion; later complete calls are ignored.
        val connected = CompletableDeferred<IBinder?>()
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                connected.complete(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        val reply = try {
            // With no context, bindService is never attempted and bound is false.
            val bound = context != null && context.bindService(
                Intent(ACTION_APP_COMM).setPackage(PackageUtils.getPackageName(factory)),
                Context.BIND_AUTO_CREATE, Executor { it.run() }, connection,
            )
            // Without this, await would suspend forever, because no connection callback will come.
            if (!bound) connected.complete(null)
            // A null binder skips the transaction and the reply is null.
            connected.await()?.let { transact(BinderProxy(it)) }
        } catch (e: Exception) {
            Logger.error("AppCommStartedJob", "app comm failed: ${e.message}")
            null
        }
        try {
            // Runs on every path, so the service is never left bound; the catch covers a
            // connection that was never registered.
            context?.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // Never bound.
        }
        // The callback runs exactly once, with either the reply or null.
        callback(reply)
    }

    private fun transact(proxy: BinderProxy): String? {
        val params = JSONObject()
        // Each param becomes one JSON member; a param named "a" with value 1 gives {"a":1}.
        for (param in method.params) {
            (param as Param).let { params.put(it.name, it.getValue()) }
        }
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeString(method.name)
            data.writeString(params.toString())
            // The method name is written first, then the params text. The reply is read only when
            // transact returns true.
            if (proxy.asBinder().transact(BinderStub.defaultCode, data, reply, 0)) reply.readString() else null
        } finally {
            // Both parcels go back to the pool even when transact throws.
            data.recycle()
            reply.recycle()
        }
    }

    companion object {
        const val ACTION_APP_COMM = "com.valdano.intent.action.APP_COMM"
    }
}
