/*
 * Bundles a route URL, a page code and string parameters into a map with the same keys. The params
 * entry holds the same HashMap reference, not a copy.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class PageParams(
  @SerializedName(
      value = "routeUrl")
  val routeUrl: String?,
  @SerializedName(
      value = "pageCode")
  val pageCode: String?,
  @SerializedName(
      value = "params")
  val params: HashMap<String, String>?) {

  fun toMap(): HashMap<*, *> {
    return hashMapOf(
        "routeUrl" to this.routeUrl,
        "pageCode" to this.pageCode,
        "params" to this.params)
  }

  companion object {

  }
}
