/*
 * Wraps one nullable Long type code and flattens it into a map under the key "type".
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class AlwaysFinishActivity(
  @SerializedName(
      value = "type")
  val type: Long?) {

  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "type" to this.type)
  }

  companion object {

  }
}
