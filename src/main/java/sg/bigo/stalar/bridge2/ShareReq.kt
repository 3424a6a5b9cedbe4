/*
 * Parses the url to share from a channel map. Null or empty input gives null, and a url that is
 * not a String gives a ShareReq with url null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ShareReq(
    @SerializedName("url")
    val url: String?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): ShareReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            val url = map["url"] as? String
            return ShareReq(
                url,
            )
        }
    }
}
