/*
 * Receives heap-analysis broadcasts sent by HeapAnalyzeService and hands each result to
 * HprofController on a TaskScheduler thread, because the success path reads and deletes a file.
 * Result code 1 means the intent carries a file path; that file is checked against
 * HprofManager().getAnalysisFile(), deserialized as a HeapAnalysisSuccess and then deleted. Result
 * code 2 means the HeapAnalysisFailure travels inside the intent as a serializable extra.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.io.File
import java.io.FileInputStream
import java.io.ObjectInputStream
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisFailure
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisSuccess
import sg.bigo.apm.plugins.memoryinfo.utils.TaskScheduler
import sg.bigo.common.AppContext

class HeapAnalyzeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }
        // 分析结果回调时,进行文件读写操作,放到线程池
        TaskScheduler.schedule {
            handleAnalysisIntent(intent)
        }
    }

    private fun handleAnalysisIntent(intent: Intent) {
        if (intent.action == "sg.bigo.apm.hprof.action.HEAP_ANALYSIS") {
            // The default -1 applies when the extra is absent and matches neither branch. Such
            // intents are dropped, as are any other code or action.
            when (intent.getIntExtra("key_analysis_result", -1)) {
                1 -> {
                    // 分析成功
                    val path = intent.getStringExtra("key_heap_analysis_file_path")
                    readSuccessFile(path)
                        ?.let(HprofController::onHeapAnalysisSuccess)
                }
                2 -> {
                    (intent.getSerializableExtra("key_heap_analysis_failed") as? HeapAnalysisFailure)
                        ?.let(HprofController::onHeapAnalysisFailure)
                }
            }
        }
    }

    private fun readSuccessFile(path: String?): HeapAnalysisSuccess? {
        path ?: return null
        val file = File(path)
        // Only the file at HprofManager().getAnalysisFile() is read and deleted. Any other path carried
        // by the intent is ignored.
        if (!isAnalysisFile(file)) {
            return null
        }
        if (!file.exists() || file.length() == 0L) {
            return null
        }
        var analysis: HeapAnalysisSuccess? = null
        try {
            ObjectInputStream(FileInputStream(file)).use {
                // as? turns an object of any other type into null, so the controller is not
                // called.
                analysis = it.readObject() as? HeapAnalysisSuccess
            }
        } catch (e: Throwable) {
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
        }
        // The file is deleted whether or not deserialization succeeded, once it has passed the
        // path and non-empty checks.
        file.delete()
        return analysis
    }

    private fun isAnalysisFile(file: File): Boolean {
        return try {
            // A missing analysis file or an error resolving either canonical path counts as a
            // mismatch.
            val expected = HprofManager().getAnalysisFile() ?: return false
            file.canonicalPath == expected.canonicalPath
        } catch (e: Throwable) {
            false
        }
    }
}
