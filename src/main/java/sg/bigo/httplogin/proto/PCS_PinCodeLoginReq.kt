/*
 * Pin-code login request to /pin-code-login; phone is a Long and pinCode an Int, so both go out as
 * JSON numbers.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * The JSON key is the lowercase pincode, although the property is pinCode.
 */
class PCS_PinCodeLoginReq(@SerializedName("phone") val phone: Long,
                          @SerializedName("pincode") val pinCode: Int,
                          @SerializedName("login_pattern") val loginPattern: Int
                          ) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/pin-code-login"
}
