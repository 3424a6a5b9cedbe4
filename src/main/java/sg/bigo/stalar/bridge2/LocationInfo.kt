/*
 * Holds five nullable location strings that Gson serializes under the annotated names. Because the
 * properties are private, toMap is the only outside read; it copies them into a HashMap with the
 * same keys.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class LocationInfo(
    @SerializedName("cc") private val cc: String?,
    @SerializedName("language") private val language: String?,
    @SerializedName("currency") private val currency: String?,
    @SerializedName("realCountry") private val realCountry: String?,
    @SerializedName("ipCountry") private val ipCountry: String?,
) {

    companion object

    fun toMap(): HashMap<String, Any?> {
        // Nulls are stored too, so all five keys are always present.
        return HashMap<String, Any?>().apply {
            this["cc"] = cc
            this["language"] = language
            this["currency"] = currency
            this["realCountry"] = realCountry
            this["ipCountry"] = ipCountry
        }
    }
}
