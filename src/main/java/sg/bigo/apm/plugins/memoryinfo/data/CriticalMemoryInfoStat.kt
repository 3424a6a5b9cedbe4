/*
 * Builds a critical-memory report event (type 1) when it is constructed. The single map that toMap
 * returns merges the common fields, the page ring, optional process diagnostics, the memory
 * snapshot and any OOM details. Later puts override same-named keys from earlier ones.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import android.os.SystemClock
import sg.bigo.apm.common.CompressUtils
import sg.bigo.apm.plugins.memoryinfo.utils.ActivityNameRing
import sg.bigo.apm.plugins.memoryinfo.utils.MemoryUtils
import sg.bigo.apm.plugins.memoryinfo.utils.ProcessUtils
import sg.bigo.apm.plugins.memoryinfo.utils.getOomType
import sg.bigo.apm.plugins.memoryinfo.utils.groupThreads
import sg.bigo.apm.plugins.memoryinfo.utils.pickDominantThreadGroup
import sg.bigo.common.AppContext

class CriticalMemoryInfoStat(
    private val criticalType: Int,
    private val memoryInfo: MemoryInfo,
    private val oom: OutOfMemoryError?,
) : MemoryInfoStat(1, "CriticalMemoryInfo") {

    private val map = createMap().apply {
        put("pages", ActivityNameRing.getAllNames().toString())
        put("critical", "$criticalType")
        // Diagnostics are collected for critical types 3 and 4, and for type 1 unless an error is
        // present whose getOomType is 0. Type 2 never collects them.
        if ((criticalType == 1 && (oom == null || oom.getOomType() != 0)) || criticalType == 3 || criticalType == 4) {
            val extraStart = SystemClock.uptimeMillis()
            put("max_fd", "${MemoryUtils.getMaxOpenFiles()}")
            put("fd_links", MemoryUtils.getFdSummary())
            put("max_thread", "${MemoryUtils.getThreadsMax()}")
            val threads = MemoryUtils.getThreads()
            // sortBy sorts in place, so getThreads must return a mutable list.
            if (threads.count() > 1) threads.sortBy { it.name }
            put("thread_list", threads.joinToString(","))
            val groups = threads.groupThreads(20)
            if (groups.isNotEmpty()) {
                put("thread_list_2", groups.joinToString(","))
                put("thread_critical_tag", groups.pickDominantThreadGroup())
            }
            val extraEnd = SystemClock.uptimeMillis()
            // Milliseconds spent gathering the diagnostics above, measured on the uptime clock.
            put("cost_get_extra", "${extraEnd - extraStart}")
        }
        if (criticalType == 1) {
            if (oom == null || oom.getOomType() != 0) {
                // The memory map is read only in a 32-bit process and stored compressed as Base64.
                // A failure drops the key, and the stack trace is printed only when
                // AppContext.isEnabled() is false.
                if (!ProcessUtils.is64Bit) {
                    try {
                        val procMaps = MemoryUtils.getProcMaps()
                        put("memory_map", CompressUtils.compressToBase64(procMaps))
                    } catch (t: Throwable) {
                        if (!AppContext.isEnabled()) t.printStackTrace()
                    }
                }
            }
        }
        // Added after the diagnostic keys, so any memoryInfo key with the same name replaces them.
        putAll(memoryInfo.toMap())
        if (oom != null) {
            put("oom_msg", oom.message ?: "unknown")
            put("oom_type", oom.getOomType().toString())
        }
    }

    override fun toMap(): Map<String, String> {
        return map
    }
}
