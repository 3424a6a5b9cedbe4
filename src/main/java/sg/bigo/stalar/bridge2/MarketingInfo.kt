/*
 * Carries four advertising identifiers out to the channel as a map with String keys.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class MarketingInfo(
    @SerializedName("fbAnonId")
    val fbAnonId: String?,
    @SerializedName("appsflyerId")
    val appsflyerId: String?,
    @SerializedName("advertiserId")
    val advertiserId: String?,
    @SerializedName("idfa")
    val idfa: String?
) {
    fun toMap(): HashMap<*, *> {
        // Null fields stay in the map as keys with null values, so all four keys are always
        // present. The cast only widens the declared type.
        return hashMapOf<String, Any?>(
            "fbAnonId" to fbAnonId,
            "appsflyerId" to appsflyerId,
            "advertiserId" to advertiserId,
            "idfa" to idfa,
        ) as HashMap<*, *>
    }
}
