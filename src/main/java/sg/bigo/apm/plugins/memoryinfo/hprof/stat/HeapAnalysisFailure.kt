/*
 * Failed heap analysis result carrying a message and an optional crash tag and stack, both empty
 * by default.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep

@Keep
class HeapAnalysisFailure(
    override val id: Long,
    override val heapDumpFileSize: Long,
    override val analyzeDuration: Long,
    val msg: String,
    val crashTag: String = "",
    val crashStack: String = ""
) : HeapAnalysis() {
    /**
     * These three keys are written last, so they replace any extras with the same names.
     */
    override fun toMap(): Map<String, String> {
        return createMap().also {
            it["msg"] = msg
            it["crash_tag"] = crashTag
            it["crash_stack"] = crashStack
        }
    }

    /**
     * Leaves out id and extras.
     */
    override fun toString(): String {
        return "HeapAnalysisFailure(heapDumpFileSize=$heapDumpFileSize, analyzeDuration=$analyzeDuration, msg='$msg', crashTag='$crashTag', crashStack='$crashStack')"
    }
}
