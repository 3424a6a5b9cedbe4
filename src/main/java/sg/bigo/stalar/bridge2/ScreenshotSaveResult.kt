/*
 * Reports whether a screenshot save worked, and is sent back over the channel as a one-entry map
 * through toMap.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class ScreenshotSaveResult(
  @SerializedName("success")
  val success: Boolean?
){
  fun toMap(): HashMap<*, *>  {
    return hashMapOf(
      "success" to this.success
    )
  }

  companion object Holder {
  }
}
