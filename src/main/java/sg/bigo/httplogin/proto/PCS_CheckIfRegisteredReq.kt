/*
 * Request body for the check-if-registered call: account and type, sent along with the base seqid,
 * appid and client info.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * account - 手机号/ID
 * type - 类型
 */
class PCS_CheckIfRegisteredReq(
    @SerializedName("account")
    val account: String,
    @SerializedName("type")
    val type: Int
) : BaseLoginReq() {
    /** 接口 URL */
    override fun httpUrl(): String {
        // The endpoint is the configured front URL plus a fixed path.
        return HttpLoginConfig.loginFrontUrl + "/check-if-registered"
    }
}
