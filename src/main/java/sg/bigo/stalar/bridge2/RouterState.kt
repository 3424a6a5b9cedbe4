/*
 * Reads flutterCanPop from a channel map. A null or empty map gives null, and a non-Boolean value
 * gives RouterState(null).
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class RouterState (
	@SerializedName("flutterCanPop")
	val flutterCanPop: Boolean?
) {

    companion object {

		fun parse(map: HashMap<*, *>?): RouterState? {
			if (map == null || map.isEmpty()) return null

			return RouterState(
            flutterCanPop = map["flutterCanPop"] as? Boolean
			)
		}
    }
}
