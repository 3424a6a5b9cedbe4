/*
 * Registration reply; without a JSON value, uid reads 0, cookie null and nextStep 0.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_PasswordRegisterRes(@SerializedName("uid") val uid:Long = 0,
                              @SerializedName("cookie") val cookie: String? = null,
                              @SerializedName("next_step") val nextStep: Int = 0) : BaseLoginRes() {


}
