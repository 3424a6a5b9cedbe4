/*
 * Reports whether a permission request succeeded as a nullable flag, flattened to a one-key map
 * under "success".
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class RequestPermissionResult(
    @SerializedName("success") val success: Boolean?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf("success" to success)
        }
}
