/*
 * Pairs an optional UserInfo with an isRegistration flag and flattens both into a map, nesting
 * userInfo through its own toMap so that a null userInfo stays null.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class LoginRes(
    @SerializedName("userInfo")
    val userInfo: UserInfo?,

    @SerializedName("isRegistration")
    val isRegistration: Boolean?,
) {
    companion object {

    }

    fun toMap(): HashMap<*, *> {
        return hashMapOf(
            "userInfo" to userInfo?.toMap(),
            "isRegistration" to isRegistration,
        )
    }
}
