/*
 * Successful heap analysis result holding the strategy number and the HeapComponents breakdown,
 * both flattened into its map.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import sg.bigo.apm.hprof.stat.HeapComponents

/**
 * One analysis result of a heap dump.
 */
@Keep
class HeapAnalysisSuccess(
    override val id: Long,
    override val heapDumpFileSize: Long,
    override val analyzeDuration: Long,
    val strategy: Int,
    val heapComponents: HeapComponents
) : HeapAnalysis() {

    override fun toMap(): Map<String, String> {
        return createMap().also {
            it["strategy"] = "$strategy"
            // Merged last, so any HeapComponents key equal to a shared one, such as "id", replaces
            // it.
            it.putAll(heapComponents.toMap())
        }
    }

    /**
     * Leaves out id, strategy and extras.
     */
    override fun toString(): String {
        return "HeapAnalysisSuccess(heapDumpFileSize=$heapDumpFileSize, analyzeDuration=$analyzeDuration, heapComponents=$heapComponents)"
    }
}
