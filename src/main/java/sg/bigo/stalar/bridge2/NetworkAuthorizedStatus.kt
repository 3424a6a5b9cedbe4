/*
 * Wraps one nullable Long status and turns it into a single-entry map under the key "value" for
 * the channel.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class NetworkAuthorizedStatus(
    @SerializedName("value")
    val value: Long?
) {
    fun toMap(): HashMap<*, *> {
        return hashMapOf<String, Any?>(
            "value" to value,
        ) as HashMap<*, *>
    }
}
