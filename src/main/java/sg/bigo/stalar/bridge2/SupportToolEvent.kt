/*
 * Describes one event by its id, string parameters and an optional forceSend flag. toMap puts all
 * three under their field names, and params is the same map instance.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class SupportToolEvent(
  @SerializedName(
      value = "eventid")
  val eventid: String?,
  @SerializedName(
      value = "params")
  val params: HashMap<String, String>?,
  @SerializedName(
      value = "forceSend")
  val forceSend: Boolean?) {

  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "eventid" to this.eventid,
        "params" to this.params,
        "forceSend" to this.forceSend)
  }

  companion object {

  }
}
