// Stand-in for the payment app's app-comm service (another app, not to be had here): answers the
// SDK's binder transactions. The mapping id is made once per app instance and kept.
package standin

import android.os.Parcel
import binder.BinderStub
import org.json.JSONObject
import java.util.UUID

class PaymentAppStub : BinderStub() {
    private val mappingId = UUID.randomUUID().toString()

    override fun asBinder() = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != defaultCode) return super.onTransact(code, data, reply, flags)
        val answer = when (val method = data.readString()) {
            "getMappingId" -> JSONObject().put("mappingId", mappingId)
            else -> JSONObject().put("error", "unknown method $method")
        }
        reply?.writeString(answer.toString())
        return true
    }
}
