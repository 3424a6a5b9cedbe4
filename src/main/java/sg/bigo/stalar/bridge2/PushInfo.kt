/*
 * Describes a push message, with its ids and type as Long values and nested Reserved details, and
 * converts it into a map keyed by the serialized names.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class PushInfo(
    @SerializedName("extra") val extra: String?,
    @SerializedName("msg") val msg: String?,
    @SerializedName("pushId") val pushId: Long?,
    @SerializedName("pushType") val pushType: Long?,
    @SerializedName("sound") val sound: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("reserved") val reserved: Reserved?,
    @SerializedName("channel") val channel: String?
) {

    companion object Companion {}

    /**
     * All eight keys are always present; null fields map to null, and reserved is flattened
     * through Reserved.toMap only when it is non-null, giving a nested map.
     */
    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "extra" to extra,
                "msg" to msg,
                "pushId" to pushId,
                "pushType" to pushType,
                "sound" to sound,
                "title" to title,
                "reserved" to reserved?.toMap(),
                "channel" to channel
            )
        }
}
