/*
 * Wraps a session id and flattens it into a one-entry map, keeping a null value.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class GetSessionIdRes(@SerializedName("sessionId") val sessionId: String?) {
  companion object
  fun toMap(): HashMap<*, *> = hashMapOf("sessionId" to sessionId)
}
