/*
 * Holds the old password, new password and email of a password reset, filled by Gson from JSON or
 * by fromMap from an untyped map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * 重置密码请求参数。
 *
 */
data class ResetPasswordReq(

    /**
     * 旧密码
     */
    @SerializedName("password")
    val password: String?,

    /**
     * 新密码
     */
    @SerializedName("newPassword")
    val newPassword: String?,

    /**
     * 邮箱
     */
    @SerializedName("email")
    val email: String?,
) {
    companion object {
        /**
         * 从 Map 构建；Map 为空时返回 null，非 String 的值当作 null。
         */
        @Suppress("unused")
        fun fromMap(map: HashMap<*, *>?): ResetPasswordReq? {
            if (map == null || map.isEmpty()) {
                return null
            }

            // A missing key also gives null, so a non-empty map with only other keys yields an
            // object whose three fields are all null.
            return ResetPasswordReq(
                password = map["password"] as? String,
                newPassword = map["newPassword"] as? String,
                email = map["email"] as? String,
            )
        }
    }
}
