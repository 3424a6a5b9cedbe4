/*
 * Holds an image's link, size and frame count as nullable fields read by Gson, and turns them into
 * a map keyed by the JSON field names.
 */
package sg.bigo.stalar.bridge2

import com.google.gson.annotations.SerializedName

/**
 * 图片举报信息
 *
 */
data class ImageReportInfoReq(

    /**
     * 图片链接
     *
     * 类型：String
     */
    @SerializedName("url")
    val url: String?,

    /**
     * 图片宽度
     *
     * 类型：Long
     */
    @SerializedName("width")
    val width: Long?,

    /**
     * 图片高度
     *
     * 类型：Long
     */
    @SerializedName("height")
    val height: Long?,

    /**
     * 帧数
     *
     * 类型：Long
     */
    @SerializedName("frameCount")
    val frameCount: Long?,
) {
    fun toMap(): HashMap<String, Any?> {
        // Every key is always written; an absent value shows up as a null entry, not a missing
        // key.
        return hashMapOf(
                "url" to url,
                "width" to width,
                "height" to height,
                "frameCount" to frameCount,
        )
    }


    companion object
}
