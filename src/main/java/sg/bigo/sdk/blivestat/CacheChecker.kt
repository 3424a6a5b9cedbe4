/*
 * Runs ReportRouter.triggerSend on one scheduled thread, first after 10 s and then at a fixed
 * delay, and passes isUserTriggered false on every checkCount-th run. startChecker sets interval
 * and checkCount only when the checker isn't running. stopChecker clears running, so the next
 * start can apply a new interval.
 */
package sg.bigo.sdk.blivestat

import sg.bigo.common.AppContext
import sg.bigo.sdk.blivestat.log.LogRouter
import sg.bigo.sdk.blivestat.report.ReportRouter
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object CacheChecker {
    private const val FIRST_CHECK_DELAY = 10000
    private const val IMMEDIATELY_CHECK_MAX_INTERVAL = 900000
    private const val IMMEDIATELY_CHECK_MIN_INTERVAL = 10000
    private var checkCount: Int = 0
    private var checkerFuture: ScheduledFuture<*>? = null
    private var counter: Int = 0
    private var interval: Long = 60000
    private var running: Boolean = false
    private var lastDauTime: Long = 0L

    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    private object CacheCheckTask : Runnable {
        override fun run() {
            try {
                // counter is never reset, so after a restart the full-check cadence continues from
                // the old count.
                counter++
                // every checkCount-th run checks all caches
                val isUserTriggered = counter % checkCount != 0
                ReportRouter.triggerSend(AppContext.getContext(), isUserTriggered)
            } catch (e: Throwable) {
                LogRouter.info("StatCacheChecker", "Cache check task failed: $e")
            }
        }
    }

    @JvmStatic
    fun startChecker(newInterval: Long) {
        // Intervals outside 1..900000 ms fall back to 10000, which also keeps checkCount at least
        // 1.
        val checkInterval = if (newInterval > 0 && newInterval <=IMMEDIATELY_CHECK_MAX_INTERVAL) {
            newInterval 
        } else {
            IMMEDIATELY_CHECK_MIN_INTERVAL.toLong() 
        }
        if (running) {
            return
        }
        interval = checkInterval
        // For example, 60000 ms gives 15, so every 15th run passes false, and 70000 gives 12.
        checkCount = (IMMEDIATELY_CHECK_MAX_INTERVAL / checkInterval).toInt()
        LogRouter.debug("StatCacheChecker", "Start cacheChecker after 10000ms, interval=${interval}ms, all cache check interval count=${checkCount}, last dau time: $lastDauTime")
        checkerFuture?.cancel(true)

        checkerFuture = executor.scheduleWithFixedDelay(
            CacheCheckTask,
            FIRST_CHECK_DELAY.toLong(),
            checkInterval,
            TimeUnit.MILLISECONDS
        )
        running = true
    }

    @JvmStatic
    fun stopChecker() {
        LogRouter.info("StatCacheChecker", "Stop cache checker, running=$running")
        // cancel(false) lets a run in progress finish, and interval 0 then shows getInterval
        // callers that the checker is stopped.
        checkerFuture?.cancel(false)
        checkerFuture = null
        running = false
        interval = 0L
    }

    @JvmStatic
    fun getInterval() = interval
}
