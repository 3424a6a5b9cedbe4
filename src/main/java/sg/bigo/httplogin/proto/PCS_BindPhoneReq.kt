package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * account&uid - 用户帐号idUid
 * type - 帐号类型
 * cookie - 登录cookie
 * phone - 手机号
 * pincode - 短信验证码
 * operation - 操作类型
 * auth_type - 授权类型
 * oauth - 三方授权相关
 * phone_cookie
 * login_pattern - 登录意图
 */
class PCS_BindPhoneReq(
    @SerializedName("account")
    val account: String,
    @SerializedName("uid")
    val uid: Long,
    @SerializedName("type")
    val type: Int,
    @SerializedName("cookie")
    val cookie: String?,
    @SerializedName("phone")
    val phone: Long,
    @SerializedName("pincode")
    val pincode: Int,
    @SerializedName("operation")
    val operation: Int = 0,
    @SerializedName("auth_type")
    val authType: Int = 0,
    @SerializedName("oauth")
    val oauth: OAuth? = null,
    @SerializedName("phone_cookie")
    val phoneCookie: String? = null,
    @SerializedName("login_pattern")
    val loginPattern: Int
) : BaseLoginReq() {

    /** 接口 URL */
    override fun httpUrl(): String {
        // The path is appended to loginFrontUrl. seqid, appid and client_info come from
        // BaseLoginReq defaults at construction, so each instance draws a new seqid. loginPattern
        // has no default and must be passed.
        return HttpLoginConfig.loginFrontUrl + "/bind-phone"
    }
}
