/*
 * Decides when a memory report should lead to a heap dump, then runs the dump and sends what
 * follows into the event pipeline. onMemoryIssue passes only the first qualifying report through
 * shouldDump and reportMemoryIssue. HprofManager.dumpHeap then drives a HeapDumpCallback, which
 * stores the issue data in OomPreferences and passes a full dump to analysis or a stripped dump to
 * upload. setEnabled also schedules handling of dump files left on disk: they are analysed or
 * uploaded when enabled, and cleared when disabled. HprofFileWatcher makes each of those steps
 * wait until the file size stops changing.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof

import android.os.SystemClock
import app.log.Logger
import com.google.gson.Gson
import java.io.File
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.dispatch.ApmEvents
import sg.bigo.apm.plugins.memoryinfo.MemoryInfoCallback
import sg.bigo.apm.plugins.memoryinfo.MemoryInfoPlugin
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.sessionId
import sg.bigo.apm.plugins.memoryinfo.hprof.leak.InternalAppWatcher
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisFailure
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisSuccess
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisSuccessStat
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalyzeFailureStat
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapDumpStat
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HprofUploadStat
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.MemoryIssueStat
import sg.bigo.apm.plugins.memoryinfo.hprof.upload.HprofUploader
import sg.bigo.apm.plugins.memoryinfo.hprof.upload.UploadResult
import sg.bigo.apm.plugins.memoryinfo.utils.MemoryUtils
import sg.bigo.apm.plugins.memoryinfo.utils.NetworkUtils
import sg.bigo.apm.plugins.memoryinfo.utils.OomPreferences
import sg.bigo.apm.plugins.memoryinfo.utils.TaskScheduler
import sg.bigo.apm.plugins.memoryinfo.utils.getOomType
import sg.bigo.apm.plugins.memoryleak.MemoryGcTrigger
import sg.bigo.common.AppContext
import sg.bigo.common.FileUtils

/**
 * 负责Hprof dump、分析、上传流程管理
 */
object HprofController {
    /**
     * One shared instance handles every path lookup and every dump made from this object.
     */
    private val manager = HprofManager()
    private var enabled = false
    /**
     * Set once a report gets through every check in onMemoryIssue, and never reset here. After
     * that, at most one report and dump attempt is made, even if the dump then fails.
     */
    private var issueReported = false

    /**
     * Runs after MemoryInfoConfig.leftoverHprofDelay when disabled. Leftover full and stripped dumps are
     * deleted only after their size stops changing, so a file still being written is not removed
     * halfway.
     */
    private fun tryClear() {
        TaskScheduler.scheduleDelayed(MemoryInfoConfig.leftoverHprofDelay) {
            val hprofFile = manager.findHprof()
            if (hprofFile != null) {
                waitForHprofFile(hprofFile) {
                    HeapAnalyzeService.enqueueClearAnalysis(hprofFile)
                }
            }
            val strippedFile = manager.findStrippedHprof()
            if (strippedFile != null) {
                waitForHprofFile(strippedFile) {
                    FileUtils.delete(File(strippedFile))
                }
            }
        }
    }

    // 延迟处理遗留的hprof文件: 完整hprof进行分析, 裁剪后的hprof进行上传
    private fun processHprofFileDelay() {
        // When enabled, after the same delay as tryClear, a leftover full dump is queued for
        // analysis and a leftover stripped dump is uploaded.
        TaskScheduler.scheduleDelayed(MemoryInfoConfig.leftoverHprofDelay) {
            val hprofFile = manager.findHprof()
            if (hprofFile != null) {
                waitForHprofFile(hprofFile) {
                    HeapAnalyzeService.enqueueAnalysis(hprofFile)
                }
            }
            val strippedFile = manager.findStrippedHprof()
            if (strippedFile != null) {
                waitForHprofFile(strippedFile) {
                    uploadHprofFile(File(strippedFile))
                }
            }
        }
    }

    /**
     * Java heap usage is compared with dumpHeapThreshold. When the first check passes and the OOM
     * shortcut does not apply, a GC is forced and the check is repeated. The value after GC is
     * divided by the same javaHeapMax taken before GC.
     */
    private fun shouldDump(
        level: Int,
        memoryInfo: MemoryInfo,
        oom: OutOfMemoryError?
    ): Boolean {
        // A javaHeapMax of zero gives Infinity or NaN, and neither is below dumpHeapThreshold, so such
        // input passes the first check.
        val ratio = memoryInfo.javaHeapUsed.toDouble() / memoryInfo.javaHeapMax
        if (MemoryInfoConfig.forkDumpEnabled) {
            // Level 5 skips the threshold check completely, even when usage is low.
            if (level == 5) {
                // level为5时无论如何都会dump
                return true
            }
            if (ratio < MemoryInfoConfig.dumpHeapThreshold) {
                // 内存占用还未超过阈值, 啥也不干
                return false
            }
            if (oom != null && oom.getOomType() == 0) {
                return true
            }
            // gc之后如果还超过阈值, 则dump hprof
            MemoryGcTrigger.triggerGc()
            // For example, with a javaHeapMax of 512 and a threshold of 0.8: a pre-GC usage of 460
            // (0.90) reaches this line. A post-GC value of 400 (0.78) then refuses the dump, and
            // 420 (0.82) allows it.
            val javaHeapUsed = MemoryUtils.getJavaUsedMemory() / 1024
            return javaHeapUsed.toDouble() / memoryInfo.javaHeapMax >= MemoryInfoConfig.dumpHeapThreshold
        } else {
            if (ratio < MemoryInfoConfig.dumpHeapThreshold) {
                return false
            }
            if (oom != null && oom.getOomType() == 0) {
                return true
            }
            // Without fork dumping, a case that is not an OOM of type 0 dumps only while the app is
            // in the background.
            if (!AppUtils.isInBackground()) {
                return false
            }
            MemoryGcTrigger.triggerGc()
            val javaHeapUsed = MemoryUtils.getJavaUsedMemory() / 1024
            return javaHeapUsed.toDouble() / memoryInfo.javaHeapMax >= MemoryInfoConfig.dumpHeapThreshold
        }
    }


    /**
     * The same JSON, with its added "critical" key, is logged, sent in MemoryIssueStat and carried
     * by HeapDumpCallback into OomPreferences.
     */
    private fun reportMemoryIssue(level: Int, memoryInfo: MemoryInfo, oom: OutOfMemoryError?) {
        val stripDumpEnabled = MemoryInfoConfig.stripDumpEnabled
        // issueId取自sessionId
        val issueId = (sessionId.toLongOrNull()) ?: 0L
        // toMutableMap makes a copy, so adding "critical" leaves the map from memoryInfo
        // unchanged.
        val memInfoJson = Gson().toJson(memoryInfo.toMap().toMutableMap().apply {
            put("critical", level.toString())
        })
        Logger.error("HprofController", "onMemoryIssue: $memInfoJson")
        val usage = memoryInfo.javaHeapUsed.toDouble() / memoryInfo.javaHeapMax
        reportMemoryIssueStat(issueId, memInfoJson, usage, oom?.message)
        // dumpHeap runs the dumper and the callbacks before it returns, so all of this happens
        // while onMemoryIssue holds its lock.
        manager.dumpHeap(stripDumpEnabled, HeapDumpCallback(memInfoJson, issueId, stripDumpEnabled, oom))
    }

    /**
     * The full dump is queued for analysis only when getSystemMemory returns a value whose
     * isValid() is false. A null value or a valid one ends the method without analysis.
     */
    private fun analyzePendingHprof() {
        val lastSystemMem = MemoryUtils.getSystemMemory() ?: return
        if (lastSystemMem.isValid()) {
            return
        }
        val hprofPath = manager.findHprof()
        if (hprofPath != null) {
            HeapAnalyzeService.enqueueAnalysis(hprofPath)
        }
    }

    private fun uploadHprofFile(file: File) {
        // Integer division rounds down: 25,000,000 bytes gives 23.
        val mbSize = file.length() / 1024 / 1024
        // A file under 1 MB counts as 0 here. It is neither deleted nor reported.
        if (mbSize == 0L) {
            Logger.error("HprofController", "hprofFile is empty")
            return
        }
        // A file over 200 MB is deleted without upload and reported as a failed upload.
        if (mbSize > 200) {
            Logger.error("HprofController", "not upload for file size too big: ${mbSize}MB")
            file.delete()
            reportHprofUploadStat(UploadResult(false, message = "file size too big: ${mbSize}MB"))
            return
        }
        // The file is deleted after every upload attempt, whatever the result, so the next dump is
        // not blocked by dumpHeap's existing-file check.
        val callback: (UploadResult) -> Unit = {
            Logger.error("HprofController", "uploadHprofFile done: ${it.toMap()}")
            file.delete()
            reportHprofUploadStat(it)
        }
        // Files from 1 to 19 MB upload at once. Files from 20 to 200 MB wait until NetworkUtils
        // finds Wi-Fi.
        if (mbSize < 20) {
            HprofUploader.uploadWithTiming(file, callback)
        } else {
            NetworkUtils.runWhenWifiConnected(HprofUploadTask(file, callback))
        }
    }

    // 等待文件大小稳定之后再回调
    private fun waitForHprofFile(pathName: String, callback: (File) -> Unit) {
        val file = File(pathName)
        // The first check runs 500 ms later, against the length read now. Three matching checks in
        // a row are needed, so the callback runs after at least 1.5 s.
        TaskScheduler.scheduleDelayed(500L,
            HprofFileWatcher(file, file.length(), 0, callback))
    }

    private fun reportMemoryIssueStat(issueId: Long, memoryInfoJson: String, usage: Double, message: String?) {
        postEvent(MemoryIssueStat(issueId, memoryInfoJson, usage, message))
    }

    private fun reportHeapDumpStat(issueId: Long, costTime: Long, dumpResult: Int, memoryInfoJson: String) {
        postEvent(HeapDumpStat(issueId, memoryInfoJson, costTime, dumpResult))
    }

    /**
     * The issue id and JSON come from OomPreferences, which HeapDumpCallback.onStart writes, not
     * from the caller.
     */
    private fun reportHprofUploadStat(result: UploadResult) {
        postEvent(HprofUploadStat(OomPreferences.issueId, OomPreferences.memoryInfoJson, result))
    }

    private fun postEvent(event: MonitorEvent) {
        ApmEvents.dispatchEvent(MemoryInfoPlugin::class.java, event)
    }

    /**
     * Must be called with true before onMemoryIssue does anything.
     */
    fun setEnabled(value: Boolean, callback: MemoryInfoCallback) {
        enabled = value
        if (value) {
            val application = AppUtils.getApplication()
            InternalAppWatcher.install(application, callback)
            processHprofFileDelay()
        } else {
            // Disabling leaves issueReported as it is.
            tryClear()
        }
    }

    /**
     * 内存问题回调, 满足条件时上报内存信息并dump heap, 只处理一次
     */
    @Synchronized
    fun onMemoryIssue(level: Int, memoryInfo: MemoryInfo, oom: OutOfMemoryError?) {
        // Both flags are read inside the @Synchronized lock, so concurrent reports cannot both get
        // past this point.
        if (!enabled || issueReported) {
            return
        }
        // Android 5.0/5.1 不开启Dump Hprof 回传功能
        if (manager.isAffectedSdk()) {
            return
        }
        if (!shouldDump(level, memoryInfo, oom)) {
            return
        }
        // 上报 Memory Info
        reportMemoryIssue(level, memoryInfo, oom)
        // Set only after reportMemoryIssue returns, and still set when that dump fails.
        issueReported = true
    }

    /**
     * analysis.id is paired with the JSON and dump result stored at dump time.
     */
    fun onHeapAnalysisSuccess(analysis: HeapAnalysisSuccess) {
        Logger.info("HprofController", "onHeapAnalyzed: $analysis")
        postEvent(HeapAnalysisSuccessStat(analysis.id, OomPreferences.memoryInfoJson, OomPreferences.dumpHeapResult, analysis))
    }

    fun onHeapAnalysisFailure(analysis: HeapAnalysisFailure) {
        Logger.error("HprofController", "onHeapAnalyzed: $analysis")
        postEvent(HeapAnalyzeFailureStat(analysis.id, OomPreferences.memoryInfoJson, OomPreferences.dumpHeapResult, analysis))
    }

    /**
     * A new instance is built for each dump. It holds the data of the issue that started the dump.
     */
    class HeapDumpCallback(
        private val memoryInfoJson: String,
        private val issueId: Long,
        private val stripped: Boolean,
        private val oom: OutOfMemoryError?
    ) : DumpCallback {
        /**
         * Taken when the instance is built, just before dumpHeap, so failure costs include the
         * checks before the dump.
         */
        private val startTime = SystemClock.uptimeMillis()

        override fun onStart() {
            OomPreferences.memoryInfoJson = memoryInfoJson
            // Stays -1 if neither result callback runs after the dump starts.
            OomPreferences.dumpHeapResult = -1
            OomPreferences.issueId = issueId
        }

        override fun onDumpSuccess(costTime: Long) {
            Logger.error("HprofController", "dump heap success, cost time: $costTime")
            OomPreferences.dumpHeapResult = 0
            reportHeapDumpStat(issueId, costTime, 0, memoryInfoJson)
            // stripped true means a stripped dump was written.
            if (!stripped) {
                // 完整hprof, 进行本地分析
                analyzePendingHprof()
            } else {
                // 裁剪后的hprof, 非OOM触发时直接上传
                if (oom == null) {
                    // A stripped dump from an OOM is not uploaded here. processHprofFileDelay
                    // finds it on the next enable.
                    val strippedHprof = manager.findStrippedHprof()
                    if (strippedHprof != null) {
                        uploadHprofFile(File(strippedHprof))
                    }
                }
            }
        }

        override fun onDumpFailed(code: Int) {
            Logger.error("HprofController", "dump heap failed: $code")
            OomPreferences.dumpHeapResult = code
            // Success reports the dumper's own timing. Failure reports the time since
            // construction.
            val costTime = SystemClock.uptimeMillis() - startTime
            reportHeapDumpStat(issueId, costTime, code, memoryInfoJson)
        }
    }

    /**
     * Watcher用来监控文件是否写入完毕
     */
    class HprofFileWatcher(private val file: File, private var lastLength: Long, private var sameCount: Int,
                           private val callback: (File) -> Unit) : Runnable {
        /**
         * Holds the last seen length and a count of unchanged checks across runs. Any change
         * resets the count to 0.
         */
        override fun run() {
            val currentLength = file.length()
            if (lastLength != currentLength) {
                lastLength = currentLength
                sameCount = 0
            } else {
                ++sameCount
            }
            // 连续, 3次文件大小没有发生变化
            if (sameCount >= 3) {
                // A Throwable from the callback is caught and the watcher stops. It is printed
                // only when AppContext.isEnabled() is false.
                try {
                    callback(file)
                } catch (e: Throwable) {
                    if (!AppContext.isEnabled()) {
                        e.printStackTrace()
                    }
                }
                return
            }
            // 继续等待
            TaskScheduler.scheduleDelayed(500L, this)
        }
    }

    /**
     * Wraps the upload so NetworkUtils can run it later, once Wi-Fi is connected.
     */
    class HprofUploadTask(private val file: File, private val callback: (UploadResult) -> Unit) : Runnable {
        override fun run() {
            HprofUploader.uploadWithTiming(file, callback)
        }
    }
}
