/*
 * Wraps a version string, which toMap turns into a one-entry map under the key "version" for
 * channel replies.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class WebViewVersionRes(
  @SerializedName("version")
  val version: String?
){
  fun toMap(): HashMap<*, *>  {
    return hashMapOf(
      "version" to this.version
    )
  }

  companion object Holder {
  }
}
