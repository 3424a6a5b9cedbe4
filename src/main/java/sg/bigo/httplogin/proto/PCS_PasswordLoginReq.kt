/*
 * Password login request posted to /password-login under HttpLoginConfig.loginFrontUrl.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * No parameter has a default, so every field must be supplied; the Kotlin name loginPattern maps
 * to the snake_case key login_pattern.
 */
class PCS_PasswordLoginReq(@SerializedName("account") val account: String,
                           @SerializedName("type") val type: Int,
                           @SerializedName("password") val password:String,
                           @SerializedName("login_pattern") val loginPattern: Int) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/password-login"
}
