/*
 * Request body for the forget-password-login call. Unlike the phone requests, its pincode is a
 * String, and the new password is sent with its salt.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * 忘记密码登录接口
 * account - 帐号/手机
 * pincode - 验证码
 * account_type - 帐号类型
 * new_password - 新密码
 * salt
 */
class PCS_ForgetPasswordLoginReq(
    @SerializedName("account")
    val account: String,
    @SerializedName("account_type")
    val account_type: Int,
    @SerializedName("pincode") 
    val pincode: String,
    @SerializedName("new_password")
    val new_password: String,
    //用于密码加密的salt
    @SerializedName("salt")
    val salt: String
) : BaseLoginReq() {
    /** 接口 URL */
    override fun httpUrl(): String {
        // This picks up whatever loginFrontUrl holds at the moment doBigoRequest calls it.
        return HttpLoginConfig.loginFrontUrl + "/forget-password-login"
    }
}
