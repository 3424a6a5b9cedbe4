/*
 * Wraps a single email field parsed from a channel map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class GetEmailPinCodeReq(
    @SerializedName("email")
    val email: String?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): GetEmailPinCodeReq? {
            // A null or empty map returns null, while a non-empty map without a String email
            // returns a request whose email is null.
            if (map == null || map.isEmpty()) {
                return null
            }
            val email = map["email"] as? String
            return GetEmailPinCodeReq(
                email,
            )
        }
    }
}
