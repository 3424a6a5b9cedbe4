/*
 * Carries app identity values: numeric app id, package name, numeric version code, version name,
 * appsflyerDevKey and hdid, all nullable.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class StalarInfo(
  @SerializedName(
      value = "appId")
  val appId: Long?,
  @SerializedName(
      value = "packageName")
  val packageName: String?,
  @SerializedName(
      value = "versionCode")
  val versionCode: Long?,
  @SerializedName(
      value = "versionName")
  val versionName: String?,
  @SerializedName(
      value = "appsflyerDevKey")
  val appsflyerDevKey: String?,
  @SerializedName(
      value = "hdid")
  val hdid: String?) {

  /**
   * Builds a flat map whose keys match the SerializedName names. The Long and String values go in
   * unchanged, and null fields stay as null entries.
   */
  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "appId" to this.appId,
        "packageName" to this.packageName,
        "versionCode" to this.versionCode,
        "versionName" to this.versionName,
        "appsflyerDevKey" to this.appsflyerDevKey,
        "hdid" to this.hdid)
  }

  companion object {

  }
}
