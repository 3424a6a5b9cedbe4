/*
 * Holds the four fields of a forgot-password login request and builds one from a channel map. Each
 * field is left null when its key is absent or its value is not a String.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ForgetPasswordLoginReq(
    @SerializedName("visitorUid")
    val visitorUid: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("pincode")
    val pincode: String?,
    @SerializedName("newPassword")
    val newPassword: String?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): ForgetPasswordLoginReq? {
            // A null or empty map returns null rather than a request with all fields null, so
            // callers can tell a missing payload from missing fields.
            if (map == null || map.isEmpty()) {
                return null
            }
            // The safe cast as? String yields null for a value of the wrong type instead of
            // throwing, so {"email": 5} gives email = null.
            val visitorUid = map["visitorUid"] as? String
            val email = map["email"] as? String
            val pincode = map["pincode"] as? String
            val newPassword = map["newPassword"] as? String
            return ForgetPasswordLoginReq(
                visitorUid,
                email,
                pincode,
                newPassword,
            )
        }
    }
}
