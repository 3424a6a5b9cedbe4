/*
 * Runs lambdas on one shared thread pool, created on first use, with two threads and an unbounded
 * queue. Each submission returns an opaque handle built around the pool's Future.
 */
package sg.bigo.web.agency

import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import sg.bigo.common.thread.NamedThreadFactory

object WebkitExecutor {
    private val executor by lazy {
        ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, LinkedBlockingQueue(),
            NamedThreadFactory("web-scheduler-executors", 3)).apply {
            // Lets even the two core threads end after 30 idle seconds, so an idle pool holds no
            // threads.
            allowCoreThreadTimeOut(true)
        }
    }

    fun execute(task: () -> Unit): TaskHandle {
        val future = executor.submit(TaskRunnable(task))
        return wrap(future)
    }

    interface TaskHandle {}

    private fun wrap(future: Future<*>): TaskHandle {
        return FutureHandle(future)
    }

    private class FutureHandle(future: Future<*>) : TaskHandle

}
