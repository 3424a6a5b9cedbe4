/*
 * Reply to a third-party login, also nested as res inside the getting-extras reply; besides uid
 * and cookie it carries the third-party openid and user data.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a partial JSON body still yields an object with null strings, zero
 * numbers and false.
 */
class PCS_ThirdPartyLoginRes(@SerializedName("openid") val openid: String? = null,
                             @SerializedName("uid") val uid: Long = 0,
                             @SerializedName("user_data") val userData: String? = null,
                             @SerializedName("err_info") val errInfo: String? = null, // 错误信息
                             @SerializedName("cookie") val cookie: String? = null,
                             @SerializedName("next_step") val nextStep: Int = 0,
                             @SerializedName("is_registration") val isRegistration: Boolean = false // 是否是注册流程
) : BaseLoginRes()
