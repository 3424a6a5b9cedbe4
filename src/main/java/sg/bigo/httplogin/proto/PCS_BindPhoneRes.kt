package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

/**
 * phone - 手机号
 * uid - 用户id
 * phone_cookie - 手机校验cookie
 * cookie - 登录cookie
 * next_step - 绑定下一步
 */
class PCS_BindPhoneRes(
   @SerializedName("phone")
    val phone: Long = 0L,
   @SerializedName("uid")
    val uid: Long = 0L,
   @SerializedName("phone_cookie")
    val phoneCookie: String? = null,
   @SerializedName("cookie")
    val cookie: String? = null,
   @SerializedName("next_step")
    val nextStep: Int = 0,
) : BaseLoginRes()
