/*
 * Parses a url string from a channel map into a request, returning null when the map is null or
 * empty.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class OpenIntentReq(
    @SerializedName("url")
    val url: String?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): OpenIntentReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            // A url of any type other than String becomes null instead of throwing.
            val url = map["url"] as? String
            return OpenIntentReq(
                url,
            )
        }
    }
}
