/*
 * Request for the /get-salt path; generate, account and type are sent as JSON under the keys
 * shown.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

class PCS_GetSaltReq(@SerializedName("generate") val generate: Boolean,
                     @SerializedName("account") val account: String,
                     @SerializedName("type") val type: Int) : BaseLoginReq() {

    /**
     * Reads loginFrontUrl on each call rather than capturing it when the request is built.
     */
    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/get-salt"
}
