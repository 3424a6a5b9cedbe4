/*
 * Stat event pairing a failed analysis with the heap dump result code; analysis.toMap() merges
 * last, so the map's "id" is the analysis id.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep

@Keep
class HeapAnalyzeFailureStat(
    override val id: Long,
    override val memoryInfo: String,
    val dumpHeapResult: Int,
    val analysis: HeapAnalysisFailure
) : HprofStat() {
    override val type: Int = 4
    override fun toMap(): Map<String, String> {
        return createMap().also {
            it["dump_heap_result"] = "$dumpHeapResult"
            it.putAll(analysis.toMap())
        }
    }
}
