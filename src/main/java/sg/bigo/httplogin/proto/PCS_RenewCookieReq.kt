/*
 * Request to /renew-cookie sending uid, a nullable cookie and cookieType under the JSON key type.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * cookie may be null, and what Gson writes then depends on its serializeNulls setting.
 */
class PCS_RenewCookieReq(@SerializedName("uid") val uid: Long,
                         @SerializedName("type") val cookieType: Int,
                         @SerializedName("cookie") val cookie: String?) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/renew-cookie"
}
