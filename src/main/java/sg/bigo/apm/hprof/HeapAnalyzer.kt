package sg.bigo.apm.hprof

import java.io.File
import sg.bigo.apm.hprof.stat.HeapComponents
import sg.bigo.common.ProcessUtils

/**
 * Analyzes an hprof file into heap components
 */
interface HeapAnalyzer {

    fun analyze(hprofFile: File, filterMode: Int): HeapComponents?

    companion object {

        init {
            // analyzer that finds nothing; created but not used
            object : HeapAnalyzer {
                override fun analyze(hprofFile: File, filterMode: Int): HeapComponents? = null
            }
        }

        // The default analyzer is always a new HeapAnalyzerImpl, made once with the companion.
        val defaultAnalyzer: HeapAnalyzer = HeapAnalyzerImpl()

        val isWorkProcess : Boolean
            get() = ProcessUtils.currentProcessName()?.endsWith("work_1") ?: false
    }

}
