/*
 * Pairs a url with its source string and flattens both into a map whose keys match the serialized
 * names; null values stay as null entries.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class HandleDeeplinkReq(
    @SerializedName("url") val url: String?,
    @SerializedName("from") val from: String?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "url" to url,
                "from" to from
            )
        }
}
