/*
 * Builds one memory-issue stat record. The page and background flag default to values read when
 * the object is constructed. toMap() adds the heap percentage, optional OOM message, page and
 * background flag to the base map from createMap().
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import sg.bigo.apm.common.AppUtils

@Keep
class MemoryIssueStat(
    override val id: Long,
    override val memoryInfo: String,
    val javaMemoryPercent: Double,
    val oomMsg: String? = null,
    val page: String = AppUtils.getCurrentActivityName(),
    val isBg: Boolean = AppUtils.isInBackground()
) : HprofStat() {
    override val type: Int = 1

    override fun toMap(): Map<String, String> = createMap().apply {
        put("java_mem_percent", javaMemoryPercent.toString())
        // oom_msg is added only when oomMsg is non-null, so for a null message the key is absent
        // rather than empty.
        oomMsg?.let {
            put("oom_msg", it)
        }
        put("page", page)
        put("is_bg", isBg.toString())
    }
}
