package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * The nativePinCodeLogin request.
 */
data class PinCodeLoginReq(
    @SerializedName("visitorUid")
    val visitorUid: String?,
    @SerializedName("countryCallingCode")
    val countryCallingCode: Long?,
    @SerializedName("phone")
    val phone: Long?,
    @SerializedName("pinCode")
    val pinCode: Long?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): PinCodeLoginReq? {
            if (map == null || map.isEmpty()) {
                return null
            }
            // Numbers may arrive as Int or Long, as in GetPinCodeReq; a non-String visitorUid
            // becomes null.
            return PinCodeLoginReq(
                map["visitorUid"] as? String,
                (map["countryCallingCode"] as? Long) ?: ((map["countryCallingCode"] as? Int)?.toLong()),
                (map["phone"] as? Long) ?: ((map["phone"] as? Int)?.toLong()),
                (map["pinCode"] as? Long) ?: ((map["pinCode"] as? Int)?.toLong())
            )
        }
    }
}
