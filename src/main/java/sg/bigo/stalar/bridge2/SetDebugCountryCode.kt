/*
 * Parses a single country code from a map; null or empty input gives null, and a missing or
 * non-String entry gives a null countryCode.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class SetDebugCountryCode(
    @SerializedName("countryCode")
    val countryCode: String?,
) {

    companion object {

        fun fromMap(map: HashMap<*, *>?): SetDebugCountryCode? {
            if (map == null || map.isEmpty()) {
                return null
            }
            return SetDebugCountryCode(countryCode = map["countryCode"] as? String)
        }
    }
}
