package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName

/**
 * uid - 用户ID
 * cookie - 登录Cookie
 */
class PCS_ForgetPasswordLoginRes(
    @SerializedName("uid")
    val uid: Long = 0L,
    @SerializedName("cookie")
    val cookie: String? = null
) : BaseLoginRes()
