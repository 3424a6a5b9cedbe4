/*
 * Holds four nullable channel attribution strings, each bound by Gson to the JSON key of the same
 * name, and flattens them into a plain string map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ChannelInfo(
    @SerializedName("channel")    val channel: String?,
    @SerializedName("preinstall") val preinstall: String?,
    @SerializedName("siteId")     val siteId: String?,
    @SerializedName("afStore")    val afStore: String?,
) {
    /**
     * Each field appears under its own name even when it is null, so the map always has four
     * entries.
     */
    fun toMap(): HashMap<String, String?> {
        return hashMapOf(
            "channel" to channel,
            "preinstall" to preinstall,
            "siteId" to siteId,
            "afStore" to afStore
        )
    }

    companion object
}
