/*
 * Debounces a task on the main thread. Each schedule cancels the task still waiting and posts a
 * new one, so only the last one scheduled runs. exitNow cancels the delay and reposts the waiting
 * task with no delay.
 */
package sg.bigo.sdk.stat.event.common

import android.os.Handler
import android.os.Looper
import sg.bigo.sdk.stat.log.StatLog

/**
 * 延时计时，当schedule被调用，延时指定时间对任务进行处理。
 * 再次schedule，重置计时并把任务重新延时，最终只会执行最后一次schedule任务
 * exitNow意味着立即处理该任务
 */
class DeferTimer {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the wrapper that was most recently posted and has not yet run. It is null when nothing
     * is waiting.
     */
    private var pendingTask: Runnable? = null

    /**
     * 定时执行，如果有重复时间的未执行的任务，则会取消未执行任务
     */
    fun schedule(runnable: Runnable, delay: Long) {
        pendingTask?.let {
            handler.removeCallbacks(it)
        }
        val task = object : Runnable {
            override fun run() {
                // Clears the slot only if it still holds this wrapper, so a finished run does not
                // wipe a newer schedule.
                if (pendingTask === this) pendingTask = null
                runnable.run()
            }
        }
        pendingTask = task
        handler.postDelayed(task, delay)
    }

    /**
     * 立即调用定时器的runnable
     */
    fun exitNow() {
        StatLog.info { "DeferTimer exit now, has pending: ${pendingTask != null}" }
        pendingTask?.let {
            handler.removeCallbacks(it)
            // The task is posted rather than run inline, so it still runs on the main looper. When
            // exitNow is called on that thread, the task runs after exitNow returns.
            handler.post(it)
            pendingTask = null
        }
    }

}
