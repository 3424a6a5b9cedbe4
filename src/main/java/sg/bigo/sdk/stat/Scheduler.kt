/*
 * Runs stat work on one worker thread with the given name, created lazily on first use. execute
 * runs a task once and sends any Throwable to the optional monitor and the log, so the worker
 * thread survives errors. schedule repeats a task with a fixed delay between runs, starting at
 * once. Tasks from both methods share that single thread, so they never run at the same time.
 */
package sg.bigo.sdk.stat

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import sg.bigo.sdk.stat.log.StatLog
import sg.bigo.sdk.stat.monitor.SendMonitor

internal class Scheduler(private val threadName: String, private val monitor: SendMonitor? = null) {

    private val scheduler: ScheduledExecutorService by lazy {
        // A single named worker thread runs all tasks.
        Executors.newScheduledThreadPool(
            1,
            ThreadFactory { runnable ->
                Thread(runnable).apply {
                    name = threadName
                }
            }
        )
    }

    fun execute(runnable: () -> Unit) {
        scheduler.submit(Runnable {
            try {
                runnable()
            } catch (e: Throwable) {
                monitor?.recordError(e)
                StatLog.error(e)
            }
        })
    }

    fun schedule(callable: () -> Unit, period: Long): ScheduledFuture<*> {
        // The callable is not wrapped, so an exception from it stops all later runs of that
        // schedule.
        return scheduler.scheduleWithFixedDelay(callable, 0, period, TimeUnit.MILLISECONDS)
    }

}
