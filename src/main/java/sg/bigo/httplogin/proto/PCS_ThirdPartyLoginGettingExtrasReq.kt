package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.HttpLoginConfig
import sg.bigo.httplogin.x.JsonMarshallable

/**
 * Wraps a third-party login request for the "getting extras" endpoint.
 */
class PCS_ThirdPartyLoginGettingExtrasReq(@SerializedName("req") val req: PCS_ThirdPartyLoginReq
) : JsonMarshallable {


    override fun httpUrl(): String =
        HttpLoginConfig.loginFrontUrl + "/third-party-login-getting-extras"

    /**
     * Delegates to the JsonMarshallable default; the wrapped request is nested under the "req"
     * key.
     */
    override fun marshallJson(): String = super.marshallJson()
}
