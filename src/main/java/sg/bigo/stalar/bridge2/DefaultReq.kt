/*
 * Wraps an optional numeric code sent in channel requests, and converts it to and from the plain
 * maps that TerraChannel carries.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class DefaultReq(
  @SerializedName("code")
  val code: Long?
){
  fun toMap(): HashMap<*, *>  {
    return hashMapOf(
      "code" to this.code
    )
  }

  companion object Factory {
    fun fromMap(dict: HashMap<*, *>?): DefaultReq? {
      // A null or empty map yields null, so {"code": null} parses but {} does not; a String "5"
      // gives code null.
      return if (dict == null || dict.isEmpty()) {
        null
      } else {
        DefaultReq(
          // numbers may arrive either as Long or as Int
          dict["code"]?.let { it as? Long ?: (it as? Int)?.toLong() }
        )
      }
    }
  }
}
