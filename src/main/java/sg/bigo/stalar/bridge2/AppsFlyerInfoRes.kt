/*
 * Typed attribution result that flattens itself back into a string-keyed map for the channel,
 * keeping every field even when it is null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class AppsFlyerInfoRes(
  @SerializedName("pid")
  val pid: String?,
  @SerializedName("campaign")
  val campaign: String?,
  @SerializedName("afAd")
  val afAd: String?,
  @SerializedName("afAdSet")
  val afAdSet: String?
) {
  companion object
  fun toMap(): HashMap<*, *> = hashMapOf(
    "pid" to pid,
    "campaign" to campaign,
    "afAd" to afAd,
    "afAdSet" to afAdSet
  )
}
