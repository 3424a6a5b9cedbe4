/*
 * Registration request for /password-register, sending the account, password, salt and options as
 * snake_case JSON.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * Unlike the other requests, check_option keeps its snake_case name in Kotlin as well, and salt
 * travels in the same body as password.
 */
class PCS_PasswordRegisterReq(@SerializedName("account") val account: String,
                              @SerializedName("type") val type: Int,
                              @SerializedName("password") val password:String,
                              @SerializedName("login_pattern") val loginPattern: Int,
                              @SerializedName("salt") val salt: String,
                              @SerializedName("check_option") val check_option: Int) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/password-register"
}
