/*
 * Reads value from a channel map. A null or empty map gives null, and a non-Boolean value gives
 * WebLogSwitch(null).
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class WebLogSwitch (
	@SerializedName("value")
	val value: Boolean?
) {

    companion object {

		fun parse(map: HashMap<*, *>?): WebLogSwitch? {
			if (map == null || map.isEmpty()) return null

			return WebLogSwitch(
            value = map["value"] as? Boolean
			)
		}
    }
}
