/*
 * Builds an email login request of visitor uid, email and password from a loosely typed map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class EmailLoginReq(
    @SerializedName("visitorUid")
    val visitorUid: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("password")
    val password: String?,
) {

    companion object {

        fun fromMap(map: HashMap<*, *>?): EmailLoginReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            // Each absent or non-String entry becomes a null field through as? rather than an
            // exception.
            return EmailLoginReq(
                visitorUid = map["visitorUid"] as? String,
                email = map["email"] as? String,
                password = map["password"] as? String
            )
        }
    }
}
