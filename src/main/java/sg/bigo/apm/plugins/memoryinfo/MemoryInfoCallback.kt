/*
 * Events a memory tracker raises: critical samples with an optional OOM, periodic samples and
 * finished page timelines.
 */
package sg.bigo.apm.plugins.memoryinfo

import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.PageTimeline

interface MemoryInfoCallback {
    fun onCriticalMemory(
        type: Int,
        memoryInfo: MemoryInfo,
        e: OutOfMemoryError? = null
    )

    fun onTimingMemory(
        memoryInfo: MemoryInfo
    )

    fun onPageMemory(info: PageTimeline)
}
