/*
 * Passes every analyze call unchanged to its own HeapAnalyzerImpl, created together with the
 * proxy.
 */
package sg.bigo.apm.hprof

import java.io.File
import sg.bigo.apm.hprof.stat.HeapComponents

class HeapAnalyzerProxy : HeapAnalyzer {

    private val impl = HeapAnalyzerImpl()

    override fun analyze(hprofFile: File, filterMode: Int): HeapComponents? {
        return impl.analyze(hprofFile, filterMode)
    }

}
