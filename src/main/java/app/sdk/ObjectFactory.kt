/*
 * All state lives in companion maps, so every ObjectFactory is a handle on the same data, and
 * writing one to a Parcel writes nothing. get(cls, params) is the creation path: it calls the
 * no-argument constructor, runs init and caches singletons by class. context must be set before
 * anything that needs it.
 */
package app.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Parcel
import android.os.Parcelable
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import org.json.JSONObject

/**
 * Process-wide store of values and shared instances. Every ObjectFactory, including the one
 * ParcelCreator makes on the far side of a Bundle, reads and writes the same store.
 */
class ObjectFactory : Parcelable {

    val context: Context?
        get() = Companion.context

    fun put(key: String, value: Any?) = Companion.put(key, value)

    fun get(key: String): Any? = getValue(key)

    fun <T> get(cls: Class<T>): T = get(cls, null)

    /**
     * Returns the kept instance of cls, or creates one through its no-argument constructor and
     * runs init with params, keeping it when isSingleton() is true.
     */
    fun <T> get(cls: Class<T>, params: ConfigMap?): T = synchronized(instances) {
        // A cached singleton is returned as it is, and the params of this call are ignored.
        instances[cls]?.let { return cls.cast(it) }
        // A class without a no-argument constructor throws here. Classes that do not implement the
        // strategy are created fresh each time and get no init.
        val instance = cls.getDeclaredConstructor().newInstance()
        if (instance is ObjectFactoryInitializationStrategy) {
            // Null params become an empty ConfigMap, so init never receives null from this path.
            instance.init(this, params ?: ConfigMap())
            if (instance.isSingleton()) instances[cls] = instance
        }
        instance
    }

    fun <T> getInstance(cls: Class<T>): T = get(cls)

    override fun describeContents() = 0

    /**
     * Writes nothing because all state is static; a factory read back from the parcel reaches the
     * same maps.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object {
        const val TEST_MAPPING_ID = "TEST_MAPPING_ID"

        @JvmField
        var context: Context? = null

        @JvmField
        val CREATOR: Parcelable.Creator<*> = ParcelCreator()

        /**
         * values may hold null, so getValue returns null both for a missing key and for a stored
         * null.
         */
        private val values = HashMap<String, Any?>()
        private val instances = HashMap<Class<*>, Any>()

        fun put(key: String, value: Any?) = setValue(key, value)

        fun setValue(key: String, value: Any?) {
            synchronized(values) { values[key] = value }
        }

        fun getValue(key: String): Any? = synchronized(values) { values[key] }

        /** A meta-data value from the host app's manifest, or null. */
        @JvmStatic
        fun getMetadata(key: String): Any? {
            // Returns null until context has been set.
            val context = context ?: return null
            return context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)
        }

        /** Null for text that is not a JSON object. */
        @JvmStatic
        fun parseJson(text: String?): JSONObject? = try {
            // Null text gives null. The JSONObject constructor throws for arrays or malformed
            // text, and that exception is caught below.
            text?.let { JSONObject(it) }
        } catch (e: Exception) {
            null
        }
    }
}
