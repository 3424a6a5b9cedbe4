/*
 * Request body for the check-pin-code call, pairing a phone number with a numeric code, plus the
 * base fields.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * phone - 手机号
 * pincode - 验证码
 */
class PCS_CheckPinCodeReq(
    @SerializedName("phone")
    val phone: Long,
    @SerializedName("pincode")
    val pincode: Int
) : BaseLoginReq() {
    /** 接口 URL */
    override fun httpUrl(): String {
        // The endpoint is the configured front URL plus a fixed path.
        return HttpLoginConfig.loginFrontUrl + "/check-pin-code"
    }
}
