/*
 * Wraps one nullable string and exposes it as a single-entry map under the key value.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class WebLogServerUrl(@SerializedName("value") val value: String?) {
    fun toMap(): HashMap<String, String?> {
        return hashMapOf("value" to value)
    }

    companion object
}
