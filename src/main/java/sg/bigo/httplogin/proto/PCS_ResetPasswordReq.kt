/*
 * Password change request for /reset-password that identifies the user by uid and sends the old
 * password, the new password and a salt; none has a default.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

class PCS_ResetPasswordReq(@SerializedName("uid") val uid: Long,
                           @SerializedName("password") val password: String,
                           @SerializedName("new_password") val newPassword: String,
                           @SerializedName("salt") val salt: String) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/reset-password"
}
