/*
 * Holds one optional uid and builds it from a loosely typed map, so an incoming map can be read
 * without a failing cast.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class AppsFlyerUidReq(
    @SerializedName("uid") val uid: String?
) {
    companion object Parser {
        /**
         * A null or empty map gives null; a uid that is missing or not a String becomes null.
         */
        fun fromMap(map: HashMap<*, *>?): AppsFlyerUidReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            return AppsFlyerUidReq(
                uid = if (map["uid"] is String) map["uid"] as String else null
            )
        }
    }
}
