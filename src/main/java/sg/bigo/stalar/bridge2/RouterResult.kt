/*
 * Converts between RouterResult and a channel map. parse returns null only for a null or empty
 * map, and toMap always writes the key, so RouterResult(null) round-trips unchanged.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class RouterResult (
	@SerializedName("isSuccess")
	val isSuccess: Boolean?
) {

    companion object {

		fun parse(map: HashMap<*, *>?): RouterResult? {
			if (map == null || map.isEmpty()) return null

			return RouterResult(
            isSuccess = map["isSuccess"] as? Boolean
			)
		}
    }

    fun toMap(): HashMap<*, *> = hashMapOf<String?, Any?>(
        "isSuccess" to isSuccess
    )
}
