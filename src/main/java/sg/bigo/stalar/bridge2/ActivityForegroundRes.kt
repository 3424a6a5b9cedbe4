/*
 * Holds one nullable flag and flattens it into a one-entry map under the key "value".
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class ActivityForegroundRes(
  @SerializedName(
      value = "value")
  val value: Boolean?) {

  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "value" to this.value)
  }

  companion object {

  }
}
