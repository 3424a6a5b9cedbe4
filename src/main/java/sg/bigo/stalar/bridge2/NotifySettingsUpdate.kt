/*
 * Sends a nullable isLocal flag outward as a one-entry map, keeping the key even when the flag is
 * null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class NotifySettingsUpdate(
    @SerializedName("isLocal")
    val isLocal: Boolean?
) {
    fun toMap(): HashMap<*, *> {
        return hashMapOf<String, Any?>(
            "isLocal" to isLocal,
        ) as HashMap<*, *>
    }
}
