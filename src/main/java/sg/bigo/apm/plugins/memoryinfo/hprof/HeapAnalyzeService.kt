/*
 * Runs hprof heap analysis as queued JobIntentService work and reports the outcome to
 * HeapAnalyzeReceiver. The companion functions enqueue a dump path, optionally with a clear flag.
 * onHandleWork then either analyzes the dump or only reports an "analyze disable" failure and
 * deletes it. Analysis picks a strategy from counters kept in OomPreferences and moves to the next
 * strategy after each OutOfMemoryError, with a GC in between. While it runs, OOMs are swallowed
 * through a temporary default uncaught-exception handler. A success is written to the analysis
 * file and announced by broadcast; a failure is sent inside the broadcast itself.
 */
package sg.bigo.apm.plugins.memoryinfo.hprof

import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.JobIntentService
import app.log.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import sg.bigo.apm.common.format
import sg.bigo.apm.common.hash
import sg.bigo.apm.hprof.HeapAnalyzer
import sg.bigo.apm.hprof.HeapInfoRecorder
import sg.bigo.apm.hprof.HprofConfig
import sg.bigo.apm.hprof.stat.HeapComponents
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysis
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisFailure
import sg.bigo.apm.plugins.memoryinfo.hprof.stat.HeapAnalysisSuccess
import sg.bigo.apm.plugins.memoryinfo.utils.OomPreferences
import sg.bigo.apm.plugins.memoryinfo.utils.findOutOfMemoryError
import sg.bigo.apm.plugins.memoryleak.GcWatcher
import sg.bigo.apm.plugins.memoryleak.MemoryGcTrigger
import sg.bigo.common.AppContext

class HeapAnalyzeService : JobIntentService() {
    /**
     * Registered with GcWatcher by runGcAndWait; its run releases the latch that method waits on.
     */
    private class GcCountDownTask(private val latch: CountDownLatch) : Runnable {
        override fun run() {
            Logger.info(TAG, "gc occur")
            latch.countDown()
        }
    }

    companion object {
        const val TAG = "HeapAnalyzeService"

        /**
         * When AppContext.isEnabled() is true, any throwable from enqueuing is caught here;
         * otherwise it reaches the caller.
         */
        fun enqueueAnalysis(hprofPath: String) {
            if (AppContext.isEnabled()) {
                try {
                    enqueueAnalysisInner(hprofPath)
                } catch (e: Throwable) {
                    if (!AppContext.isEnabled()) {
                        e.printStackTrace()
                    }
                }
            } else {
                enqueueAnalysisInner(hprofPath)
            }
        }

        private fun enqueueAnalysisInner(hprofPath: String) {
            val context = AppContext.getContext()
            // Both enqueue paths use job id 1027 for this service class, as JobIntentService
            // expects one id per class.
            JobIntentService.enqueueWork(context, HeapAnalyzeService::class.java, 1027,
                Intent(context, HeapAnalyzeService::class.java).apply {
                    putExtra("key_hprof_path", hprofPath)
                })
        }

        fun enqueueClearAnalysis(hprofPath: String) {
            if (AppContext.isEnabled()) {
                try {
                    enqueueClearAnalysisInner(hprofPath)
                } catch (e: Throwable) {
                    if (!AppContext.isEnabled()) {
                        e.printStackTrace()
                    }
                }
            } else {
                enqueueClearAnalysisInner(hprofPath)
            }
        }

        private fun enqueueClearAnalysisInner(hprofPath: String) {
            val context = AppContext.getContext()
            JobIntentService.enqueueWork(context, HeapAnalyzeService::class.java, 1027,
                Intent(context, HeapAnalyzeService::class.java)
                    .apply {
                        putExtra("key_hprof_path", hprofPath)
                        putExtra("key_clear_hprof", true)
                    })
        }
    }

    /**
     * 同步触发gc, 最多等待30秒
     */
    private fun runGcAndWait() {
        val latch = CountDownLatch(1)
        val task = GcCountDownTask(latch)
        HeapInfoRecorder.recordJavaMemory("before_gc")
        try {
            val runtime = Runtime.getRuntime()
            Logger.info(TAG, "java mem before gc: ${runtime.totalMemory() - runtime.freeMemory()}")
            GcWatcher.register(task)
            MemoryGcTrigger.triggerGc()
            // The await ends on the first count-down or after 30 seconds. Its result is not
            // checked, so analysis goes on either way.
            latch.await(30, TimeUnit.SECONDS)
            HeapInfoRecorder.recordJavaMemory("after_gc")

            val runtimeAfterGc = Runtime.getRuntime()
            Logger.info(TAG, "java mem after gc: ${runtimeAfterGc.totalMemory() - runtimeAfterGc.freeMemory()}")
        } catch (e: Throwable) {
        }
        // This sits outside the try so the task is unregistered even when the GC trigger or the
        // wait throws.
        GcWatcher.unregister(task)
    }

    /**
     * Called whenever a dump is finished with (analyzed, given up or cleared), so the next dump
     * starts at count 0 and strategy 0.
     */
    private fun resetAnalysisCounters() {
        OomPreferences.run {
            analyzeCount = 0
            analyzeStrategy = 0
            issueId = 0
        }
    }

    private var startTime: Long = 0

    /**
     * These hold the installed handler while one exists, and the handler it replaced; both are
     * cleared together when the old one is restored.
     */
    private var oomHandler: Thread.UncaughtExceptionHandler? = null

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * 是否正在分析, 分析期间吞掉 OOM
     */
    private var isAnalyzing: Boolean = false

    private fun setOomHandlerEnabled(enable: Boolean) {
        isAnalyzing = enable

        // The handler is installed when analysis starts. When analysis ends it is replaced by the
        // previous handler if it is still the default; otherwise it stays and forwards everything.
        if (!enable && oomHandler != null && Thread.getDefaultUncaughtExceptionHandler() === oomHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
            oomHandler = null
            previousHandler = null
        }
        // A second enable while a handler is still installed only sets isAnalyzing, so this
        // instance never wraps the chain twice.
        if (!enable || oomHandler != null) {
            return
        }

        // The new handler forwards to the captured old handler, if any, so an OOM outside
        // analysis, or any other error, still reaches it.
        val old = Thread.getDefaultUncaughtExceptionHandler()
        previousHandler = old
        oomHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                // 分析过程抛出了OOM,吞掉异常继续流程
                if (isAnalyzing && e.findOutOfMemoryError() != null) {
                    Logger.error(TAG, "suppress oom")
                    return;
                }
                old?.uncaughtException(t, e)
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(oomHandler)
    }

    /**
     * 分析 hprof 文件
     */
    private fun analyzeHprof(
        hprofFile: File
    ) {
        val analyzeCount = OomPreferences.analyzeCount
        // Example with retryCount 2: counts 0 to 6 still analyze, and at 7 the dump is dropped
        // with a failure.
        if (analyzeCount > HprofConfig.retryCount * 3) {
            // Runs before the delete because sendFailure reads hprofFile.length().
            sendFailure(hprofFile, "exceed max analyze count")
            hprofFile.delete()
            resetAnalysisCounters()
            return;
        }
        // With retryCount 2 and a stored strategy of 0: counts 0 and 1 give strategy 0, 2 and 3
        // give 1, and 4 and 5 give 2. Count 6 gives 3, which analyzeWithStrategy reports as a
        // failure without analyzing. A stored strategy set by analyzeWithStrategy can raise the
        // result further.
        val strategy = max(analyzeCount / HprofConfig.retryCount, OomPreferences.analyzeStrategy)

        // 在分析之前,提前置位,如果本次计数分析失败,则下一次分析会使用其他种类的策略
        OomPreferences.analyzeCount = max(analyzeCount + 1, strategy * HprofConfig.retryCount)

        var analysis: HeapAnalysis? = null
        try {
            try {
                setOomHandlerEnabled(true)
                analysis = analyzeWithStrategy(hprofFile, strategy)
                Logger.error(TAG, "analyze finish")
            } catch (e: Throwable) {
                Logger.error(TAG, "analyze failed: ${e.message}")
                // In both branches analysis stays null, so the finally block sends nothing more.
                // When AppContext.isEnabled() is false, no failure is sent and the error is
                // rethrown after cleanup.
                if (AppContext.isEnabled()) {
                    sendFailure(hprofFile, e.message ?: "", e)
                } else {
                    throw e
                }
            }
        } finally {
            // sendAnalysis runs before resetAnalysisCounters because it copies
            // OomPreferences.analyzeCount into the extras.
            analysis?.let(::sendAnalysis)
            resetAnalysisCounters()
            hprofFile.delete()
            // This is disabled last so that OOMs thrown while sending and deleting are still
            // swallowed.
            setOomHandlerEnabled(false)
        }
    }

    private fun analyzeWithStrategy(
        hprofFile: File, strategy: Int
    ): HeapAnalysis {
        // Strategies 0, 1 and 2 are tried. Example: an OOM at strategy 1 leads to strategy 2, and
        // another OOM leads here with strategy 3.
        if (strategy > 2) {
            // 尝试了所有的分析策略,但仍然失败
            Logger.error(TAG, "all analyze strategy failed")
            // analyzeDuration in every result counts from the startTime set in onHandleWork, so it
            // covers all strategies tried and the GC waits.
            return HeapAnalysisFailure(
                id = OomPreferences.issueId,
                heapDumpFileSize = hprofFile.length(),
                analyzeDuration = SystemClock.uptimeMillis() - startTime,
                msg = "no analyze strategy"
            )
        }

        // 置位当前分析策略
        OomPreferences.analyzeStrategy = strategy

        // The strategy stored just above lets analyzeHprof's next call resume from here, via its
        // max, if this call never returns.
        Logger.info(TAG, "analyzeHeap start：$strategy")

        val heapComponents: HeapComponents?
        try {
            val ts = SystemClock.uptimeMillis()
            HeapInfoRecorder.setKeySuffix(strategy.toString())

            HeapInfoRecorder.recordJavaMemory("analyze_begin")
            heapComponents = try {
                HeapAnalyzer.defaultAnalyzer.analyze(hprofFile, strategy)
            } finally {
                HeapInfoRecorder.put(
                    "analyze_time",
                    (SystemClock.uptimeMillis() - ts).toString()
                )
            }
        } catch (e: Throwable) {
            // 捕获分析中 OOM,切换其他策略分析
            if (e.findOutOfMemoryError() != null) {
                Logger.error(TAG, "analyzeHeap failed for oom: $strategy")
                // runGcAndWait triggers a GC and waits for it before the retry, which is a
                // recursive call with the next strategy.
                runGcAndWait()
                return analyzeWithStrategy(hprofFile, strategy + 1)
            } else {
                // Any other error leaves the recursion and reaches analyzeHprof's catch.
                throw e
            }
        }

        return if (heapComponents == null) {
            Logger.error(TAG, "heapComponents is null")
            HeapAnalysisFailure(
                id = OomPreferences.issueId,
                heapDumpFileSize = hprofFile.length(),
                analyzeDuration = SystemClock.uptimeMillis() - startTime,
                msg = "heapComponents is null"
            )
        } else {
            HeapAnalysisSuccess(
                id = OomPreferences.issueId,
                heapDumpFileSize = hprofFile.length(),
                analyzeDuration = SystemClock.uptimeMillis() - startTime,
                strategy = strategy,
                heapComponents = heapComponents
            )
        }
    }

    private fun sendFailure(
        hprofFile: File,
        reason: String,
        ex: Throwable? = null
    ) {
        val stackHash: String
        val stackTrace: String
        // Without an exception, crashTag and crashStack are empty strings.
        if (ex != null) {
            val stacks = ex.stackTrace
            stackHash = hash(stacks)
            stackTrace = format(stacks)
        } else {
            stackHash = ""
            stackTrace = ""
        }

        val analysis = HeapAnalysisFailure(
            id = OomPreferences.issueId,
            heapDumpFileSize = hprofFile.length(),
            analyzeDuration = SystemClock.uptimeMillis() - startTime,
            msg = reason,
            crashTag = stackHash,
            crashStack = stackTrace
        )

        sendAnalysis(analysis)
    }

    private fun sendAnalysis(analysis: HeapAnalysis) {
        Logger.info(TAG, "sendAnalysis: $analysis")
        try {
            analysis.extras["analyze_count"] = OomPreferences.analyzeCount.toString()
            analysis.extras.putAll(HeapInfoRecorder.entries)
            // Clearing here keeps entries from this dump out of the next dump's extras.
            HeapInfoRecorder.clear()
            if (analysis is HeapAnalysisSuccess) {// 只有成功的分析词条才存储在本地
                // 将分析结果存储到文件
                val resultFile = HprofManager().getAnalysisFile() ?: return
                if (resultFile.exists()) {
                    resultFile.delete()
                }
                // The receiver reads this file only if its canonical path matches
                // getAnalysisFile(), and deletes it after reading.
                ObjectOutputStream(FileOutputStream(resultFile)).use {
                    it.writeObject(analysis)
                }
                sendBroadcast(Intent("sg.bigo.apm.hprof.action.HEAP_ANALYSIS").apply {
                    component =
                        ComponentName(this@HeapAnalyzeService, HeapAnalyzeReceiver::class.java)

                    putExtra(
                        "key_analysis_result",
                        1
                    )

                    putExtra(
                        "key_heap_analysis_file_path",
                        resultFile.absolutePath
                    )
                })
            } else if (analysis is HeapAnalysisFailure) {
                // 失败的在这里通过广播通知
                sendBroadcast(Intent("sg.bigo.apm.hprof.action.HEAP_ANALYSIS").apply {
                    component =
                        ComponentName(this@HeapAnalyzeService, HeapAnalyzeReceiver::class.java)

                    putExtra(
                        "key_analysis_result",
                        2
                    )

                    putExtra(
                        "key_heap_analysis_failed",
                        analysis
                    )
                })
            }
        } catch (e: Throwable) {
            // Failures while writing or broadcasting are swallowed; the stack trace is printed
            // only when AppContext.isEnabled() is false.
            if (!AppContext.isEnabled()) {
                e.printStackTrace()
            }
        }
    }

    /**
     * handles the queued background work
     */
    override fun onHandleWork(intent: Intent) {
        // startTime is the base of every analyzeDuration reported for this job.
        startTime = SystemClock.uptimeMillis()
        HeapInfoRecorder.clear()

        // 拿到hprof文件
        val hprofPath = intent.getStringExtra("key_hprof_path") ?: return
        val hprofFile = File(hprofPath)
        // A missing or empty dump returns without a broadcast and without resetting the counters.
        if (!hprofFile.exists() || hprofFile.length() == 0L) {
            return
        }

        if (!intent.getBooleanExtra("key_clear_hprof", false)) {
            // 启动分析
            analyzeHprof(hprofFile)
        } else {
            // 仅需要进行对应的清理工作即可
            sendFailure(hprofFile, "analyze disable")
            resetAnalysisCounters()
            hprofFile.delete()
        }
    }
}
