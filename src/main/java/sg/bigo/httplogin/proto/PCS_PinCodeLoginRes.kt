/*
 * Pin-code login reply; compared with the password reply it adds isRegistration, read from
 * is_registration and false when absent.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_PinCodeLoginRes(@SerializedName("uid") val uid: Long = 0,
                          @SerializedName("err_info") val errInfo: String? = null,
                          @SerializedName("cookie") val cookie: String? = null,
                          @SerializedName("next_step") val nextStep: Int = 0,
                          @SerializedName("is_registration") val isRegistration: Boolean = false) : BaseLoginRes() {


}
