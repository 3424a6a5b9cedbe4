/*
 * Holds the share outcome's code and type as nullable Longs and emits both keys in a map, null
 * values included.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ShareRes(
    @SerializedName("code")
    val code: Long?,
    @SerializedName("type")
    val type: Long?
) {
    fun toMap(): HashMap<*, *> {
        return hashMapOf<String, Any?>(
            "code" to code,
            "type" to type,
        ) as HashMap<*, *>
    }
}
