/*
 * Holds environment flags and an API host as nullable fields, and flattens them into a HashMap
 * keyed by the same names as their Gson SerializedName annotations.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class Env(
    @SerializedName("isRelease")
    val isRelease: Boolean?,

    @SerializedName("isTest")
    val isTest: Boolean?,

    @SerializedName("isDev")
    val isDev: Boolean?,

    @SerializedName("isCustom")
    val isCustom: Boolean?,

    @SerializedName("isGray")
    val isGray: Boolean?,

    @SerializedName("isReleaseEu")
    val isReleaseEu: Boolean?,

    @SerializedName("isReleaseSg")
    val isReleaseSg: Boolean?,

    @SerializedName("apiHost")
    val apiHost: String?,
) {
    companion object {
    }

    /**
     * Null fields stay in the map as entries with null values, so the result always has all eight
     * keys.
     */
    fun toMap(): HashMap<*, *> {
        return hashMapOf(
            "isRelease" to isRelease,
            "isTest" to isTest,
            "isDev" to isDev,
            "isCustom" to isCustom,
            "isGray" to isGray,
            "isReleaseEu" to isReleaseEu,
            "isReleaseSg" to isReleaseSg,
            "apiHost" to apiHost,
        )
    }
}
