/*
 * Builds a UserInfoJsonReq from an untyped map: a null or empty map gives null, and a non-String
 * userInfoJson is kept as null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class UserInfoJsonReq(@SerializedName("userInfoJson") val userInfoJson: String?) {
    companion object {
        fun create(map: HashMap<*, *>?): UserInfoJsonReq? {
            if (map == null || map.isEmpty()) return null
            val userInfoJson = map["userInfoJson"] as? String
            return UserInfoJsonReq(userInfoJson)
        }
    }
}
