/*
 * Gson target for a third-party profile. The JSON key display_name maps to displayName, and both
 * fields are read-only outside the class.
 */
package sg.bigo.stalar.login

import com.google.gson.annotations.SerializedName

class ThirdPartyProfile {
    @SerializedName("icon")
    var icon: String? = null
        private set

    @SerializedName("display_name")
    var displayName: String? = null
        private set

    override fun toString(): String {
        return "[display_name=$displayName, icon=$icon]"
    }
}
