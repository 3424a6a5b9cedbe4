/*
 * Carries a route url and string parameters between Flutter and native, converting to and from the
 * untyped maps the channel uses.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class RouterParams(
    @SerializedName("url")
    val url: String?,
    @SerializedName("params")
    val params: HashMap<String?, String?>?
) {
    fun toMap(): HashMap<String, Any?> {
        return hashMapOf("url" to url, "params" to params)
    }

    companion object {
        fun create(map: HashMap<*, *>?): RouterParams? {
            // A null or empty map gives null, which RouterBridge's handlers report as a parse
            // error.
            if (map == null || map.isEmpty()) return null

            val url = map["url"] as? String
            // A params value that is not a HashMap leaves params null rather than empty.
            val params = map["params"] as? HashMap<*, *>
            val stringParams = params?.let { p ->
                HashMap<String?, String?>().apply {
                    // entries whose key or value is not a String are kept with null in its place
                    p.entries.forEach {
                        val k = it.key as? String
                        val v = it.value as? String
                        // Because every non-String key becomes null, several such entries collapse
                        // into one null key, and only the last one iterated keeps its value.
                        this[k] = v
                    }
                }
            }

            return RouterParams(url, stringParams)
        }
    }
}
