/*
 * Third-party login request to /third-party-login that nests an OAuth object under oauth beside
 * type and login_pattern.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * The same object is also wrapped by PCS_ThirdPartyLoginGettingExtrasReq under the key req.
 */
class PCS_ThirdPartyLoginReq(@SerializedName("type") val type: Int,
                             @SerializedName("oauth") val oauth: OAuth,
                             @SerializedName("login_pattern") val loginPattern: Int
) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/third-party-login"
}
