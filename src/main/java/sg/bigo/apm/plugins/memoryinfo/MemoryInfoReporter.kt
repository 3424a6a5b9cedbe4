package sg.bigo.apm.plugins.memoryinfo

import android.os.SystemClock
import sg.bigo.apm.Apm
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.data.CriticalMemoryInfoStat
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.PageMemoryInfoStat
import sg.bigo.apm.plugins.memoryinfo.data.PageTimeline
import sg.bigo.apm.plugins.memoryinfo.data.TimingMemoryInfoStat

internal class MemoryInfoReporter(private val plugin: MemoryInfoPlugin) {
    fun reportCritical(type: Int, memoryInfo: MemoryInfo, e: OutOfMemoryError?) {
        // OOM is always reported, other critical reports of the same type are throttled.
        SystemClock.uptimeMillis().also { now ->
            if (null == e && lastCriticalReportMs[type].let { now - (it ?: 0L) } < MemoryInfoConfig.reportInterval) return
            lastCriticalReportMs[type] = now
        }

        val stat = CriticalMemoryInfoStat(type, memoryInfo, e)
        Apm.requireInstance().handlerRegistry.dispatchAsync(plugin, stat)
    }

    fun reportPageInfo(info: PageTimeline) {
        val stat = PageMemoryInfoStat(info)
        Apm.requireInstance().handlerRegistry.dispatchAsync(plugin, stat)
    }

    fun reportTiming(memoryInfo: MemoryInfo) {
        // For periodically dumped memory info, report with a interval.
        val now = SystemClock.uptimeMillis()
        // Example: with reportInterval 60000, samples taken every 10 s are reported at most once a
        // minute.
        if (now - lastTimingReportMs < MemoryInfoConfig.reportInterval) return
        lastTimingReportMs = now

        val stat = TimingMemoryInfoStat(memoryInfo)
        Apm.requireInstance().handlerRegistry.dispatchAsync(plugin, stat)
    }

    private var lastTimingReportMs = 0L
    private val lastCriticalReportMs = mutableMapOf<Int, Long>()
}
