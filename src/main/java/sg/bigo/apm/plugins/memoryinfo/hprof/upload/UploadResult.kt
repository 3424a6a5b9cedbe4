/*
 * Holds the outcome of one hprof upload and flattens it into a string map for reporting. Every
 * field is private, so toMap() is the only way to read them. The defaults describe a failure with
 * code 0, empty strings and zero sizes.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.upload

import sg.bigo.apm.base.MapConvertible

class UploadResult(
    private val success: Boolean,
    private val code: Int = 0,
    private val message: String = "",
    private val url: String = "",
    private val md5: String = "",
    private val mime: String = "",
    private val size: Long = 0L,
    private val ts: Long = 0L,
    private val length: Long = 0L,
    private val costTime: Long = 0L
) : MapConvertible {
    override fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("success", success.toString())
            put("code", code.toString())
            put("message", message)
            put("url", url)
            put("md5", md5)
            put("mime", mime)
            // The qualified this is required: inside apply, a bare size would resolve to the map's
            // own size property.
            put("size", this@UploadResult.size.toString())
            put("ts", ts.toString())
            put("length", length.toString())
            put("cost_time", costTime.toString())
        }
    }
}
