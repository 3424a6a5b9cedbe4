/*
 * Runs tasks on the shared ApmExecutors.scheduler, immediately or after a delay in milliseconds,
 * and returns a Cancelable that wraps the Future. Cancelling does nothing once the task has
 * finished or was already cancelled. It never interrupts a running task, because it passes false
 * to Future.cancel.
 */
package sg.bigo.apm.plugins.memoryinfo.utils

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import sg.bigo.apm.common.ApmExecutors

object TaskScheduler {
    fun schedule(task: Runnable): Cancelable {
        return scheduleDelayed(0, task)
    }

    fun scheduleDelayed(delayMs: Long, task: Runnable): Cancelable {
        return FutureCanceller(ApmExecutors.scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS))
    }

    private class FutureCanceller(private val future: Future<*>) : Cancelable {
        override fun cancel() {
            if (!future.isCancelled && !future.isDone) {
                future.cancel(false)
            }
        }
    }

    interface Cancelable {
        fun cancel()
    }
}
