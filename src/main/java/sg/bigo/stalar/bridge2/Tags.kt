/*
 * Holds two Long flags whose serialized keys are upper-case, IS_ADULT and NEW_USER, and toMap
 * keeps those exact keys rather than the property names.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class Tags(
    @SerializedName("IS_ADULT") val isAdult: Long?,
    @SerializedName("NEW_USER") val newUser: Long?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "IS_ADULT" to isAdult,
                "NEW_USER" to newUser
            )
        }
}
