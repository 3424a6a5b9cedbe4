/*
 * Phone-based reset request for /reset-phone-password that identifies the user by phone and
 * pincode instead of uid and old password.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * The JSON key pincode matches the property name here, unlike pinCode in the pin-code login
 * request.
 */
class PCS_ResetPhonePasswordReq(@SerializedName("phone") val phone: Long,
                                @SerializedName("pincode") val pincode: Int,
                                @SerializedName("password") val password: String,
                                @SerializedName("salt") val salt: String) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/reset-phone-password"
}
