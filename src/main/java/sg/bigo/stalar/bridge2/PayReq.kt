/*
 * Holds the url and token for a payment request, both optional.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class PayReq(
  @SerializedName(
      value = "url")
  val url: String?,
  @SerializedName(
      value = "token")
  val token: String?) {

  companion object {
    /**
     * Returns null for a null or empty map. Otherwise it always builds a PayReq, whatever keys are
     * present.
     */
    fun fromMap(map: HashMap<*, *>?): PayReq? {
      if (map == null || map.isEmpty()) {
        return null
      }
      // A field is kept only when its value is a String. For example, {"url": 5, "token": "t"}
      // gives url = null and token = "t".
      val url = if (map["url"] is String) map["url"] as String else null
      val token = if (map["token"] is String) map["token"] as String else null
      return PayReq(
          url = url,
          token = token)
    }
  }
}
