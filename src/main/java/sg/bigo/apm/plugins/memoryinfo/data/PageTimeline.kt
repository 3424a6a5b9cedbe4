/*
 * Records one page visit: its start and end times, neighbouring pages, and memory snapshots taken
 * at the start, at the peak and at the end. toMap flattens everything, prefixing each snapshot's
 * keys.
 */
package sg.bigo.apm.plugins.memoryinfo.data

import sg.bigo.apm.base.MapConvertible
import sg.bigo.apm.common.UptimeClock

class PageTimeline(
    private val page: String,
    private val startTime: Long,
    var endTime: Long = 0L,
    var beforePages: List<String>? = null,
    var afterPages: List<String>? = null,
    var startInfo: MemoryInfo? = null,
    var midInfo: MemoryInfo? = null,
    var midTime: Long = 0L,
    var endInfo: MemoryInfo? = null
) : MapConvertible {
    /**
     * Keeps the sample with the highest vmRss, counting a missing vmStat as 0. With a stored RSS
     * of 100, a new 150 replaces it, but a second 150 does not, because ties keep the older
     * sample. midTime is updated only on replacement.
     */
    fun updateMidInfo(memoryInfo: MemoryInfo) {
        val mid = midInfo
        if (mid == null) {
            midInfo = memoryInfo
            midTime = UptimeClock.elapsed()
        } else if ((mid.vmStat?.vmRss ?: 0) < (memoryInfo.vmStat?.vmRss ?: 0)) {
            midInfo = memoryInfo
            midTime = UptimeClock.elapsed()
        }
    }

    override fun toMap(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("page", page)
            put("start_time", startTime.toString())
            put("end_time", endTime.toString())
            put("mid_time", midTime.toString())
            beforePages?.let { put("before_pages", it.toString()) }
            afterPages?.let { put("after_pages", it.toString()) }
            putWithPrefix(this, "start", startInfo)
            putWithPrefix(this, "mid", midInfo)
            putWithPrefix(this, "end", endInfo)
        }
    }

    /**
     * Prefixes each key, so java_heap_used from startInfo becomes start_java_heap_used. A null
     * info adds nothing.
     */
    private fun putWithPrefix(map: MutableMap<String, String>, prefix: String, info: MemoryInfo?) {
        info?.toMap()?.forEach {
            map.put("${prefix}_${it.key}", it.value)
        }
    }
}
