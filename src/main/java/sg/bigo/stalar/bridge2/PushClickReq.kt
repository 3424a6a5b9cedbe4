/*
 * Request that wraps push info and flattens it to a map, with a nested map under pushInfo or null
 * when the info is absent.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class PushClickReq(
  @SerializedName("pushInfo")
  val pushInfo: PushInfo?
) {
  companion object
  fun toMap(): HashMap<*, *> = hashMapOf("pushInfo" to pushInfo?.toMap())
}
