/*
 * Carries a numeric pin code and flattens it into a one-entry map.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class GetPinCodeRes(@SerializedName("code") val code: Long?) {
  companion object
  fun toMap(): HashMap<*, *> = hashMapOf("code" to code)
}
