/*
 * Base for hprof monitor events; createMap gives every subclass the id, type, memory info, process
 * uptime and the fork and strip settings as strings.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.common.UptimeClock
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig

/**
 * Hprof event statistics.
 */
@Keep
sealed class HprofStat : MonitorEvent(), MapConvertible {

    abstract val id: Long

    abstract val type: Int

    abstract val memoryInfo: String

    /**
     * Captured when the event is built, while fork and strip are read from MemoryInfoConfig each
     * time createMap runs.
     */
    private val processUptime = UptimeClock.elapsed()

    override val title: String
        get() = "HprofStat"

    protected fun createMap(): MutableMap<String, String> = mutableMapOf(
        "id" to "$id",
        "type" to "$type",
        "process_up_time" to "$processUptime",
        "memory_info" to memoryInfo,
        "fork" to "${MemoryInfoConfig.forkDumpEnabled}",
        "strip" to "${MemoryInfoConfig.stripDumpEnabled}"
    )
}
