/*
 * Parses a channel map into a request that holds one optional visitorUid string.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class AppleLoginReq(
  @SerializedName(
      value = "visitorUid")
  val visitorUid: String?) {

  companion object {
    fun fromMap(map: HashMap<*, *>?): AppleLoginReq? {
      // A null or empty map yields no request. A visitorUid that is not a String becomes null
      // instead of failing.
      if (map == null || map.isEmpty()) {
        return null
      }
      val visitorUid = if (map["visitorUid"] is String) map["visitorUid"] as String else null
      return AppleLoginReq(
          visitorUid = visitorUid)
    }
  }
}
