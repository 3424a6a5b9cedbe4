/*
 * Parses a pin-code request whose three numeric fields may come over the channel as either Long or
 * Int, and stores them as nullable Longs.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class GetPinCodeReq(
    @SerializedName("language")
    val language: Long?,
    @SerializedName("phone")
    val phone: Long?,
    @SerializedName("countryCallingCode")
    val countryCallingCode: Long?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): GetPinCodeReq?  {
            if (map == null || map.isEmpty()) {
                return null
            }
            // The Long cast is tried first, then an Int is widened, so an Int 65 becomes 65L. Any
            // other type, such as Double or String, leaves the field null.
            val language = (map["language"] as? Long) ?: ((map["language"] as? Int)?.toLong())
            val phone = (map["phone"] as? Long) ?: ((map["phone"] as? Int)?.toLong())
            val countryCallingCode = (map["countryCallingCode"] as? Long) ?: ((map["countryCallingCode"] as? Int)?.toLong())
            return GetPinCodeReq(
                language,
                phone,
                countryCallingCode,
            )
        }
    }
}
