/*
 * Reply to a password login; missing fields fall back to uid 0, null strings and nextStep 0, so
 * callers must check them before use.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

class PCS_PasswordLoginRes(@SerializedName("uid") val uid: Long = 0,
                           @SerializedName("err_info") val errInfo: String? = null,
                           @SerializedName("cookie") val cookie: String? = null,
                           @SerializedName("next_step") val nextStep: Int = 0) : BaseLoginRes() {


}
