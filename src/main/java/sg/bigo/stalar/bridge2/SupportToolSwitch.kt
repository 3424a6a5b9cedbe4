/*
 * Parses an on/off flag from an untyped map; a null or empty map gives null, and a non-Boolean
 * open gives a null flag.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class SupportToolSwitch(
  @SerializedName("open")
  val open: Boolean?
) {
  companion object {
    fun fromMap(map: HashMap<*, *>?): SupportToolSwitch? {
      return if (null == map || map.isEmpty()) null else SupportToolSwitch(map["open"] as? Boolean)
    }
  }
}
