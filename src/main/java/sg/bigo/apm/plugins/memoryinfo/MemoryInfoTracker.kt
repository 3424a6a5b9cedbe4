/*
 * Samples the app's memory along three paths and routes the results to a MemoryInfoCallback: a
 * periodic task whose delay depends on foreground or background state, a burst detector fed by
 * GcWatcher, and per-activity page timelines built from lifecycle events. Every sample goes
 * through checkThresholds, which may raise one critical report. Page timelines stay in
 * pageMemoryInfoMap from activity creation until destruction, or until sampleAndReport flushes
 * them on a crash. start must run first: it installs the crash handler, the lifecycle callbacks
 * and the GC listener, and isStarted gates later rescheduling.
 */
package sg.bigo.apm.plugins.memoryinfo

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import androidx.annotation.WorkerThread
import java.util.concurrent.ConcurrentHashMap
import sg.bigo.apm.common.ActivityTracker
import sg.bigo.apm.common.AppUtils
import sg.bigo.apm.common.DelegatingExceptionHandler
import sg.bigo.apm.common.UptimeClock
import sg.bigo.apm.plugins.memoryinfo.config.MemoryInfoConfig
import sg.bigo.apm.plugins.memoryinfo.data.MemoryInfo
import sg.bigo.apm.plugins.memoryinfo.data.PageTimeline
import sg.bigo.apm.plugins.memoryinfo.utils.ActivityNameRing
import sg.bigo.apm.plugins.memoryinfo.utils.MemoryUtils
import sg.bigo.apm.plugins.memoryinfo.utils.TaskScheduler
import sg.bigo.apm.plugins.memoryinfo.utils.findOutOfMemoryError
import sg.bigo.apm.plugins.memoryleak.GcWatcher
import sg.bigo.common.AppContext
import sg.bigo.common.MainThreadUtils

/**
 * This class monitors app memory usage and triggers callbacks when a threshold is exceeded.
 */
internal class MemoryInfoTracker : Thread.UncaughtExceptionHandler {
    private val lifecycleCallbacks = ActivityLifecycleTracker()
    /**
     * Set by start and null before it, so every callback?. call is a no-op until then.
     */
    private var callback: MemoryInfoCallback? = null
    private var exceptionHandlerProxy: DelegatingExceptionHandler? = null
    /**
     * Selects between bgCheckInterval and checkInterval, and stops the page timer from reposting
     * while true.
     */
    private var isBackground = true
    /**
     * Pending periodic sample, replaced when the foreground state changes so that only one chain
     * of samples runs.
     */
    private var scheduledTask: TaskScheduler.Cancelable? = null
    private var isStarted = false

    /**
     * hashCode of the resumed activity, or 0 while none is resumed; sampleTask uses it to find the
     * timeline to sample.
     */
    private var currentActivityHash = 0

    /**
     * Keyed by activity hashCode. The Int in the pair is the ActivityNameRing index read at
     * creation, which is later passed to getNamesUntil to fill afterPages. A ConcurrentHashMap is
     * used because the crash handler may iterate it while lifecycle callbacks change it.
     */
    private val pageMemoryInfoMap = ConcurrentHashMap<Int, Pair<Int, PageTimeline>>()

    override fun uncaughtException(t: Thread, e: Throwable) {
        val oom = e.findOutOfMemoryError()
        // When an OOM is found, the one sample feeds both the critical report and the page flush;
        // otherwise sampleAndReport takes its own sample.
        val memInfo = if (oom != null) {
            val info = MemoryUtils.getMemoryInfo(false)
            // 1: crash caused by an OutOfMemoryError
            callback?.onCriticalMemory(1, info, oom)
            info
        } else null
        sampleAndReport(memInfo)
    }

    fun start(callback: MemoryInfoCallback) {
        isStarted = true
        isBackground = AppUtils.isInBackground()
        this.callback = callback
        // On a second start the existing proxy is reused and only redirected, so
        // AppUtils.addCrashHandler is not called twice.
        exceptionHandlerProxy = exceptionHandlerProxy.let { proxy ->
            if (proxy == null) {
                val newProxy = DelegatingExceptionHandler(this)
                AppUtils.addCrashHandler(newProxy)
                newProxy
            } else {
                proxy.setDelegate(this)
                proxy
            }
        }
        AppUtils.registerLifecycleCallbacks(lifecycleCallbacks)
        GcWatcher.register(frequentGcListener)
        // true cancels any chain left from an earlier start.
        scheduleSampling(true)

        // Assigned before ThresholdAdjustTask is scheduled, so a doubled value the task writes
        // replaces this one rather than the reverse.
        sampleIntervalMs = MemoryInfoConfig.pageSampleInterval

        // Use a longer page sampling interval when little memory is available.
        TaskScheduler.schedule(ThresholdAdjustTask)
    }

    /* Flush all pending page timelines to the callback, e.g. when the app crashed.
    memoryInfo: sample to attach, taken here when null
     */
    fun sampleAndReport(memoryInfo: MemoryInfo?) {
        try {
            val mem = memoryInfo ?: MemoryUtils.getMemoryInfo(false)
            val now = UptimeClock.elapsed()
            // Every pending page gets the same end time and sample, and its afterPages is built
            // from the ring index saved at creation.
            pageMemoryInfoMap.values.forEach { (ringIndex, activityInfo) ->
                activityInfo.endTime = now
                activityInfo.endInfo = mem
                activityInfo.afterPages = ActivityNameRing.getNamesUntil(ringIndex)
                callback?.onPageMemory(activityInfo)
            }
            // Cleared so that onDestroyedActivity later finds nothing and these pages are not
            // reported a second time.
            pageMemoryInfoMap.clear()
        } catch (t: Throwable) {
            if (!AppContext.isRelease()) {
                t.printStackTrace()
            }
        }
    }

    private fun scheduleSampling(cancelPrevious: Boolean) {
        // No-op before start, so lifecycle events arriving early schedule nothing.
        if (!isStarted) return
        // periodicSampleTask passes false because its own run has already fired and it only chains
        // the next one. Foreground changes pass true to replace the pending run with one using the
        // new interval.
        if (cancelPrevious) scheduledTask?.cancel()
        val interval = if (isBackground) {
            MemoryInfoConfig.bgCheckInterval
        } else {
            MemoryInfoConfig.checkInterval
        }
        scheduledTask = TaskScheduler.scheduleDelayed(interval, periodicSampleTask)
    }

    /**
     * Used by the GC burst detector; it only checks thresholds and makes no timing report.
     */
    private fun captureMemoryAsync() {
        TaskScheduler.schedule(
            Runnable {
                checkThresholds(MemoryUtils.getMemoryInfo())
            }
        )
    }

    private val periodicSampleTask = Runnable {
        // Sample and check current memory.
        val mem = MemoryUtils.getMemoryInfo()
        callback?.onTimingMemory(mem)
        checkThresholds(mem)
        // Each run schedules the next, so the chain stops only when scheduledTask is cancelled.
        scheduleSampling(false)
    }

    /**
     * The locals inside run are captured by the Runnable as private state: a ring of the last six
     * trigger times and the time it last fired.
     */
    private val frequentGcListener = run {
        var lastTrigger = 0L
        val triggerTimes = LongArray(6)
        var index = 0
        Runnable {
            val now = SystemClock.uptimeMillis()
            val current = index
            if (++index == triggerTimes.size) index = 0
            triggerTimes[current] = now
            // After the advance, index points at the slot written longest ago. Example: triggers
            // at 70000, 70800, 71600, 72400, 73200 and 74000 ms fill the ring. At 74000 the oldest
            // is 70000, and 4000 < 5000. With lastTrigger 0, 74000 > 60000, so a capture runs.
            val oldest = triggerTimes[index % triggerTimes.size]

            if (now - oldest < 5000 && now - lastTrigger > 60000) {
                lastTrigger = now
                // At least 6 triggers in 5s and cooling interval 60s
                captureMemoryAsync()
            }
        }
    }

    private fun checkThresholds(memoryInfo: MemoryInfo) {
        // Only 3 memory items are checked: java heap used, fdNum and threadNum.
        val callback = callback ?: return
        // The branches are exclusive and checked in this order, so one sample gives at most one
        // critical report: type 2 for heap ratio, 3 for fd count, 4 for thread count. Example: 90
        // of 100 used against threshold 0.85 gives 0.9 and type 2, even if fds are also over.
        if (memoryInfo.javaHeapUsed.toDouble() / memoryInfo.javaHeapMax >
            MemoryInfoConfig.threshold
        ) {
            callback.onCriticalMemory(2, memoryInfo)
        } else if (memoryInfo.fdNum > MemoryInfoConfig.maxFdCount) {
            callback.onCriticalMemory(
                3,
                memoryInfo
            )
        } else if (memoryInfo.javaThreadNum > MemoryInfoConfig.maxJavaThreadCount) {
            callback.onCriticalMemory(
                4,
                memoryInfo
            )
        }
    }

    private inner class ActivityLifecycleTracker : ActivityTracker() {
        override fun onCreatedActivity(activity: Activity, savedInstanceState: Bundle?) {
            val activityHash = activity.hashCode()
            val before = ActivityNameRing.getPreviousIndex()
            val name = activity.javaClass.simpleName
            val info = PageTimeline(name, UptimeClock.elapsed())

            // Stored at once on the main thread so sampleTask and onDestroyedActivity can find it;
            // the start sample is filled in later on a worker.
            pageMemoryInfoMap[activityHash] = before to info

            TaskScheduler.schedule {
                info.beforePages = ActivityNameRing.getAllNames()
                recordSample(info, 0)
            }

        }

        override fun onResumedActivity(activity: Activity) {
            currentActivityHash = activity.hashCode()
            // Starts the per-page timer; sampleTask then reposts itself every sampleIntervalMs.
            MainThreadUtils.postDelayed(sampleTask, sampleIntervalMs)
        }

        override fun onPausedActivity(activity: Activity) {
            currentActivityHash = 0
            // Stops the timer so a paused page takes no mid samples.
            MainThreadUtils.removeCallbacks(sampleTask)
        }

        override fun onDestroyedActivity(activity: Activity) {
            // remove returns null for activities created before start registered the tracker, or
            // already flushed by sampleAndReport, so those are not reported here.
            pageMemoryInfoMap.remove(activity.hashCode())?.let { (ringIndex, info) ->
                info.endTime = UptimeClock.elapsed()
                TaskScheduler.schedule {
                    info.afterPages = ActivityNameRing.getNamesUntil(ringIndex)
                    recordSample(info, 2)
                    callback?.onPageMemory(info)
                }

            }
        }

        override fun onForeground() {
            isBackground = false
            // Replaces the pending run so the next sample uses checkInterval.
            scheduleSampling(true)
        }

        override fun onBackground() {
            isBackground = true
            scheduleSampling(true)
        }

        private val sampleTask: Runnable = object : Runnable {
            override fun run() {
                if (!isStarted) return

                pageMemoryInfoMap[currentActivityHash]?.also { (_, info) ->
                    TaskScheduler.schedule {
                        recordSample(info, 1)
                    }
                    // Reposts only in the foreground and only while the current page still has a
                    // timeline, so the loop ends on background, pause or destroy.
                    if (!isBackground) {
                        MainThreadUtils.postDelayed(this, sampleIntervalMs)
                    }
                }

            }

        }

        /**
         * type 0 sets the start sample, 1 a mid sample and 2 the end sample. Every page sample
         * also goes through checkThresholds, so page samples can raise critical reports too.
         */
        @WorkerThread
        private fun recordSample(info: PageTimeline, type: Int) {
            val memoryInfo = MemoryUtils.getMemoryInfo()
            when (type) {
                0 -> info.startInfo = memoryInfo
                1 -> info.updateMidInfo(memoryInfo)
                2 -> info.endInfo = memoryInfo
            }
            checkThresholds(memoryInfo)
        }
    }

    companion object {
        /**
         * Kept in the companion, so it is shared across instances and reread by sampleTask each
         * time it reposts.
         */
        private var sampleIntervalMs = 5 * 1000L // delay between page samples while an activity is resumed
    }

    private object ThresholdAdjustTask : Runnable {
        override fun run() {
            val systemMemory = MemoryUtils.getSystemMemory()
            // Doubles the page interval when availableSize is below 2 * 1024 * 1024, in whatever
            // units MemoryUtils reports; a null reading leaves the interval unchanged.
            if (systemMemory != null && systemMemory.availableSize < 2 * 1024 * 1024) {
                sampleIntervalMs = 2 * MemoryInfoConfig.pageSampleInterval
            }
        }
    }
}
