/*
 * Holds a result code and an error message exchanged as maps over TerraChannel; the page lifecycle
 * listeners parse every reply through fromMap.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class DefaultRes(
  @SerializedName("resCode")
  val resCode: Long?,
  @SerializedName("errMsg")
  val errMsg: String?
){
  fun toMap(): HashMap<*, *>  {
    return hashMapOf(
      "resCode" to this.resCode,
      "errMsg" to this.errMsg
    )
  }

  companion object Factory {
    fun fromMap(dict: HashMap<*, *>?): DefaultRes? {
      return if (dict == null || dict.isEmpty()) {
        null
      } else {
        // An Int 0 becomes 0L and a non-String errMsg becomes null instead of failing; only a null
        // or empty map gives null overall.
        DefaultRes(
          // numbers may arrive either as Long or as Int
          dict["resCode"]?.let { it as? Long ?: (it as? Int)?.toLong() },
          dict["errMsg"] as? String
        )
      }
    }
  }
}
