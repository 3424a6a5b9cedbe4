/*
 * Wraps one optional visitorUid and builds it from an incoming HashMap for the nativeFacebookLogin
 * route.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class FaceBookLoginReq(
    @SerializedName("visitorUid")
    val visitorUid: String?,
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): FaceBookLoginReq? {
            // A null or empty map gives no request at all, while a non-empty map whose visitorUid
            // is missing or not a String still builds one with visitorUid null.
            if (map.isNullOrEmpty()) {
                return null
            }
            var visitorUid: String? = null
            if (map["visitorUid"] is String) {
                visitorUid = (map["visitorUid"] as String)
            }
            return FaceBookLoginReq(visitorUid = visitorUid)
        }
    }
}
