/*
 * Parses the list of setting keys from an incoming map into a request, and builds one only for a
 * non-empty map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class SettingsConfigsReq(
    @SerializedName("keys")
    val keys: ArrayList<String?>?,
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): SettingsConfigsReq? {
            if (map.isNullOrEmpty()) {
                return null
            }
            var keys: ArrayList<String?>? = null
            // Only an ArrayList is accepted. For example, {"keys": ["a", 3]} gives ["a", null],
            // while {"keys": "a"} leaves keys null but still returns a request.
            if (map["keys"] is ArrayList<*>) {
                // Entries that are not strings are kept as null.
                keys = (map["keys"] as ArrayList<*>).map { e ->
                    if (e is String) {
                        e
                    } else {
                        null
                    }
                } as ArrayList<String?>
            }
            return SettingsConfigsReq(keys = keys)
        }
    }
}
