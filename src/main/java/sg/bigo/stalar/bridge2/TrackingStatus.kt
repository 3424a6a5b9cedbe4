/*
 * Wraps a nullable Long status and exposes it as a one-entry map under "value".
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class TrackingStatus(
    @SerializedName("value") val value: Long?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf("value" to value)
        }
}
