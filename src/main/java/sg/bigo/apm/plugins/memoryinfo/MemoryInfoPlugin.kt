/*
 * Entry point for memory tracking: init builds MemoryInfoConfig from the caller's builder block
 * and decides whether tracking is enabled, and run then starts a MemoryInfoTracker. One callback
 * object fans the tracker's events out: critical events go to both the reporter and
 * HprofController, while timing and page events go only to the reporter. run does nothing unless
 * init left the plugin enabled.
 */
package sg.bigo.apm.plugins.memoryinfo

import android.content.Context
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.hprof.HeapAnalyzer
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.PageTimeline
import sg.bigo.apm.plugins.memoryinfo.hprof.HprofController
import sg.bigo.apm.plugins.memoryinfo.utils.ActivityNameRing

class MemoryInfoPlugin(private val configBlock: MemoryInfoConfig.Builder.()->Unit) :
    ApmPlugin() {
    private val monitor = MemoryInfoTracker()
    private val reporter = MemoryInfoReporter(this)
    private val callback = object :MemoryInfoCallback {
        override fun onCriticalMemory(type: Int, memoryInfo: MemoryInfo, e: OutOfMemoryError?) {
            reporter.reportCritical(type, memoryInfo, e)
            HprofController.onMemoryIssue(type, memoryInfo, e)
        }

        override fun onTimingMemory(memoryInfo: MemoryInfo) {
            reporter.reportTiming(memoryInfo)
        }

        override fun onPageMemory(info: PageTimeline) {
            reporter.reportPageInfo(info)
        }
    }
    private var isEnabled = false

    override fun init(context: Context): Boolean {
        // Does nothing, not even config, in the heap analysis process.
        if (HeapAnalyzer.isWorkProcess) return false

        MemoryInfoConfig.Builder().apply(configBlock).apply()
        isEnabled = MemoryInfoConfig.memoryInfoEnabled
        // Runs before the enabled check, so the heap dump setting is applied even when memory info
        // tracking is off.
        HprofController.setEnabled(MemoryInfoConfig.heapDumpEnabled, callback)
        if (!isEnabled) return false

        // Registered during init, before run starts the tracker that reads the ring.
        ActivityNameRing.register()
        return true
    }

    override fun run() {
        if (!isEnabled) return
        monitor.start(callback)
    }

    override fun getName() = TAG

    companion object {
        private const val TAG = "MemoryInfoPlugin"
    }
}
