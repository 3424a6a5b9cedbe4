/*
 * Stat event for an hprof upload; the upload result's entries are merged after the shared ones and
 * replace any with the same key.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import sg.bigo.apm.plugins.memoryinfo.hprof.upload.UploadResult

@Keep
class HprofUploadStat(
    override val id: Long, override val memoryInfo: String, val uploadRes: UploadResult
) : HprofStat() {

    override val type: Int = 5

    override fun toMap(): Map<String, String> {
        return createMap().also {
            it.putAll(uploadRes.toMap())
        }
    }
}
