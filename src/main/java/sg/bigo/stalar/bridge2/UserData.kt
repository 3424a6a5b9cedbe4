/*
 * Carries a user's uid, cookie and other ids as nullable strings and flattens them into a four-key
 * map whose keys match the serialized names, keeping nulls as null entries.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("uid") val uid: String?,
    @SerializedName("cookie") val cookie: String?,
    @SerializedName("openId") val openId: String?,
    @SerializedName("imoUserId") val imoUserId: String?
) {

    companion object Companion {}

    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "uid" to uid,
                "cookie" to cookie,
                "openId" to openId,
                "imoUserId" to imoUserId
            )
        }
}
