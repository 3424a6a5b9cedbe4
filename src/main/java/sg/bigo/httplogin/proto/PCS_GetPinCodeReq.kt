/*
 * Request body for the pin-code endpoint under HttpLoginConfig.loginFrontUrl; Gson writes each
 * property under its @SerializedName key.
 */
package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig

/**
 * platform defaults to 2, and because bitflag follows it, bitflag must be passed by name whenever
 * platform is left out.
 */
class PCS_GetPinCodeReq(@SerializedName("phone") val phone: Long,
                        @SerializedName("lang") val lang: Int,
                        @SerializedName("type") val type: Int,
                        @SerializedName("platform") val platform: Int = 2,
                        @SerializedName("bitflag") val bitflag: Int) : BaseLoginReq() {

    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/get-pin-code"
}
