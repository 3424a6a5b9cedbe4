/*
 * Base for heap-dump analysis results, whose createMap gives each subclass's toMap the shared
 * string entries.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof.stat

import androidx.annotation.Keep
import java.io.Serializable
import sg.bigo.apm.base.MapConvertible

/**
 * One analysis result of a heap dump.
 */
@Keep
sealed class HeapAnalysis : Serializable, MapConvertible {

    abstract val id: Long

    abstract val heapDumpFileSize: Long

    abstract val analyzeDuration: Long

    val extras = mutableMapOf<String, String>()

    /**
     * Extras go in last, so an extra keyed "id" replaces the id entry.
     */
    protected fun createMap(): MutableMap<String, String> = mutableMapOf(
        "id" to "$id",
        "file_size" to "$heapDumpFileSize",
        "analyze_duration" to "$analyzeDuration"
    ).also { it.putAll(extras) }
}
