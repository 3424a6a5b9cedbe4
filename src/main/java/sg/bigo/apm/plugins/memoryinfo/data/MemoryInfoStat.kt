/*
 * Sealed base for the critical, timing and page report kinds. It captures uptime, process name,
 * current page, alive pages and background state when a subclass is constructed. Subclasses call
 * createMap to start their maps with these common fields.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.common.UptimeClock
import sg.bigo.apm.plugins.memoryinfo.utils.ActivityNameRing
import sg.bigo.apm.plugins.memoryinfo.utils.MemoryUtils
import sg.bigo.apm.plugins.memoryinfo.utils.ProcessUtils

sealed class MemoryInfoStat(private val type: Int, private val _title: String) :
    MonitorEvent(), MapConvertible {

    /**
     * Every field here is read once, at construction, so the values reflect when the event was
     * created, not when it is sent.
     */
    private val processUptime: Long = UptimeClock.elapsed()

    private val process: String = sg.bigo.common.ProcessUtils.getCurrentProcessName() ?: "unknown"

    private val curPage = AppUtils.getCurrentActivityName()

    private val alivePages = ActivityNameRing.snapshotNames()

    private val isBg = AppUtils.isInBackground()

    override val title: String
        get() = _title

    protected fun createMap(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            // sessionId is one process-wide value, so it is shared by all events from the same
            // process.
            put("id", sessionId)
            put("type", type.toString())
            put("process_up_time", processUptime.toString())
            put("process", process)
            put("cur_page", curPage)
            put("alive_pages", alivePages.toString())
            put("is_bg", isBg.toString())
            put("is_64bit", "${ProcessUtils.is64Bit}")
            // Read when createMap runs, so it reports the cost of the latest collection at that
            // moment.
            put("cost_get_memory", "${MemoryUtils.getLastCollectCostMs()}")
        }
    }
}
