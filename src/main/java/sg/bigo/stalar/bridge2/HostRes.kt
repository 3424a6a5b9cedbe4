/*
 * Wraps a possibly null host string and exposes it as a single-entry map under "host".
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class HostRes(
    @SerializedName("host") val host: String?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf("host" to host)
        }
}
