/*
 * Request body for the get-email-pin-code call: the address and an int pin code type, with the
 * base fields. The response has only rescode.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * email_address - 邮箱
 * pincode_type - PinCode类型
 */
class PCS_GetEmailPinCodeReq(
   @SerializedName("email_address")
    val email_address: String,
   @SerializedName("pincode_type")
    val pincode_type: Int
) : BaseLoginReq() {
    /** 接口 URL */
    override fun httpUrl(): String {
        // doBigoRequest uses this both as the POST target and in its log lines.
        return HttpLoginConfig.loginFrontUrl + "/get-email-pin-code"
    }
}
