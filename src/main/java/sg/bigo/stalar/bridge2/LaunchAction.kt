/*
 * Builds a LaunchAction from a channel map, or returns null for a null or empty map. An Int such
 * as 3 widens to 3L, and any other type, such as a Double, becomes null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class LaunchAction (
	@SerializedName("action")
	val action: Long?,

	@SerializedName("timestamp")
	val timestamp: Long?
) {

    companion object {

		fun fromMap(map: HashMap<*, *>?): LaunchAction? {
			if (map == null || map.isEmpty()) return null

			return LaunchAction(
            action = when (val v = map["action"]) {
				is Long -> v
				is Int -> v.toLong()
				else -> null
			},
            timestamp = when (val v = map["timestamp"]) {
				is Long -> v
				is Int -> v.toLong()
				else -> null
			}
			)
		}
    }
}
