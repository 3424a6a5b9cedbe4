/*
 * Holds the extra identifiers nested inside a push, such as the sequence, content, item and task
 * ids, and turns them into a map for PushInfo to embed.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

data class Reserved(
    @SerializedName("uid") val uid: String?,
    @SerializedName("seqId") val seqId: String?,
    @SerializedName("contentId") val contentId: Long?,
    @SerializedName("itemId") val itemId: String?,
    @SerializedName("taskId") val taskId: String?,
    @SerializedName("lang") val lang: String?,
    @SerializedName("imageUrl") val imageUrl: String?,
    @SerializedName("passThrough") val passThrough: String?
) {

    companion object Companion {}

    /**
     * Returns all eight keys regardless of content; contentId stays a Long while the other fields
     * are strings, and nulls are kept as null entries.
     */
    fun toMap(): HashMap<*, *> {
            return hashMapOf(
                "uid" to uid,
                "seqId" to seqId,
                "contentId" to contentId,
                "itemId" to itemId,
                "taskId" to taskId,
                "lang" to lang,
                "imageUrl" to imageUrl,
                "passThrough" to passThrough
            )
        }
}
