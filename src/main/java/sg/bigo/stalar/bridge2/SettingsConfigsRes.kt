/*
 * Wraps a String-to-String config map and nests that same map instance, without copying it, under
 * the configs key when converting for the channel.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class SettingsConfigsRes(
    @SerializedName("configs")
    val configs: HashMap<String, String>?
) {
    fun toMap(): HashMap<*, *> {
        return hashMapOf<String, Any?>(
            "configs" to configs,
        ) as HashMap<*, *>
    }
}
