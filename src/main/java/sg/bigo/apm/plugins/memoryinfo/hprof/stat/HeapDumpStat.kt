/*
 * Stat event for one heap dump with its cost time and result code.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import sg.bigo.apm.common.AppUtils

/**
 * The page and isBg defaults are read from AppUtils when an instance is built, not when toMap
 * runs.
 */
@Keep
class HeapDumpStat(
    override val id: Long,
    override val memoryInfo: String,
    val costTime: Long,
    val result: Int,
    val page: String = AppUtils.getCurrentActivityName(),
    val isBg: Boolean = AppUtils.isInBackground()
) : HprofStat() {
    override val type: Int = 2

    override fun toMap(): Map<String, String> {
        return createMap().also {
            it["page"] = page
            it["is_bg"] = "$isBg"
            it["cost_time"] = "$costTime"
            it["result"] = "$result"
        }
    }
}
