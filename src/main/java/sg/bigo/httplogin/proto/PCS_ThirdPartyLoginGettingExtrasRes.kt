package sg.bigo.httplogin.proto

import com.google.gson.annotations.SerializedName
import sg.bigo.httplogin.x.JsonParsable

/**
 * Response of the "getting extras" endpoint: the wrapped third-party login response plus a phone number.
 */
class PCS_ThirdPartyLoginGettingExtrasRes(@SerializedName("res") val res: PCS_ThirdPartyLoginRes? = null,
                                          @SerializedName("phone") val phone: Long = 0
) : JsonParsable {

    /**
     * Delegates to the JsonParsable default; res stays null and phone 0 when the server omits
     * them.
     */
    override fun <T : JsonParsable> unMarshallJson(response: String): T = super.unMarshallJson(response)

}
