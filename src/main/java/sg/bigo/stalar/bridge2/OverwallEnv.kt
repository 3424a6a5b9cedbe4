/*
 * Reads an env string from a channel map. A null or empty map gives no instance, and an env that
 * is not a String gives an instance with env null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class OverwallEnv(
    @SerializedName("env")
    val env: String?
) {
    companion object {
        fun fromMap(map: HashMap<*, *>?): OverwallEnv? {
            if (map == null || map.isEmpty()) {
                return null
            }
            val env = map["env"] as? String
            return OverwallEnv(
                env,
            )
        }
    }
}
