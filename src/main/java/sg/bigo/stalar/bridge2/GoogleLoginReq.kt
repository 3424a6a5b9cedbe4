/*
 * Holds one optional visitor uid and builds it from a loosely typed map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class GoogleLoginReq(
    @SerializedName("visitorUid") val visitorUid: String?
) {
    companion object Parser {
        /**
         * A null or empty map gives null; a visitorUid that is absent or not a String is kept as
         * null rather than throwing.
         */
        fun fromMap(map: HashMap<*, *>?): GoogleLoginReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            return GoogleLoginReq(
                visitorUid = if (map["visitorUid"] is String) map["visitorUid"] as String else null
            )
        }
    }
}
