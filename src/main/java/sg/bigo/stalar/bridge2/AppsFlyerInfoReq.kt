/*
 * Holds attribution fields that arrive as an untyped map and rebuilds them into a typed request
 * whose Gson names match the map keys.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class AppsFlyerInfoReq(
  @SerializedName("promoteId")
  val promoteId: String?,
  @SerializedName("campaign")
  val campaign: String?,
  @SerializedName("afAd")
  val afAd: String?,
  @SerializedName("afAdSet")
  val afAdSet: String?
) {
  companion object {
    fun fromMap(map: HashMap<*, *>?): AppsFlyerInfoReq? {
      // A null or empty map gives null, and a value that is not a String becomes a null field.
      return if (null == map || map.isEmpty()) null else AppsFlyerInfoReq(
        map["promoteId"] as? String,
        map["campaign"] as? String,
        map["afAd"] as? String,
        map["afAdSet"] as? String
      )
    }
  }
}
