/*
 * Runs background tasks on one shared executor. A caller may supply its own with setExecutor.
 * Otherwise, on first use, a pool of two threads is created whose idle threads end after 30
 * seconds. Each submitted task comes back as an opaque handle.
 */
package sg.bigo.mobile.android.nimbus.utils

import sg.bigo.common.thread.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Description: thread executor
 */
object NimbusExecutor {
    private const val KEEP_ALIVE_TIME = 30L

    private var executor: ExecutorService? = null

    interface TaskHandle

    private class FutureTaskHandle(future: Future<*>) : TaskHandle

    fun hasExecutor(): Boolean {
        return executor != null
    }

    /**
     * This only has effect before impl is first read. Once the lazy value exists, a later executor
     * is stored but impl keeps the first one.
     */
    fun setExecutor(executor: ExecutorService) {
        this.executor = executor
    }

    val impl: ExecutorService by lazy {
        executor ?: ThreadPoolExecutor(
            2,
            2, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory("apm-scheduler-executors", 3)
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }

    fun submit(task: () -> Unit): TaskHandle {
        val future = impl.submit(task)
        return wrapFuture(future)
    }

    private fun wrapFuture(future: Future<*>): TaskHandle {
        return FutureTaskHandle(future)
    }
}
