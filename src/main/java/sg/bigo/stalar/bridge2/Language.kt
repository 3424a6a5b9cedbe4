/*
 * Builds a Language from a channel map. A null or empty map gives null, and a non-String language
 * value becomes null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class Language (
	@SerializedName("language")
	val language: String?
) {

    companion object {

		fun fromMap(map: HashMap<*, *>?): Language? {
			if (map == null || map.isEmpty()) return null

			return Language(
            language = map["language"] as? String
			)
		}
    }
}
