/*
 * Request body for delete-user-by-pin-code: it names the account by phone and numeric pin code,
 * plus the base fields.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * phone - 用户手机号
 * pincode - 验证码
 */
class PCS_DeleteUserByPinCodeReq(
   @SerializedName("phone")
    val phone: Long,
   @SerializedName("pincode")
    val pincode: Int
) : BaseLoginReq() {
    /** 接口 URL */
    override fun httpUrl(): String {
        // The URL is built from HttpLoginConfig.loginFrontUrl on each call.
        return HttpLoginConfig.loginFrontUrl + "/delete-user-by-pin-code"
    }
}
