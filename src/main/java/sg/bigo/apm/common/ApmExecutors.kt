/*
 * Holds one shared scheduled executor with two core threads, built by a named thread factory.
 */
package sg.bigo.apm.common

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import sg.bigo.common.thread.NamedThreadFactory

object ApmExecutors {

    val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(2, NamedThreadFactory("apm-scheduler-executors", 3))

}
