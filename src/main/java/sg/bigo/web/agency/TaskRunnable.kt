/*
 * Wraps a Kotlin lambda as a Runnable so it can be submitted to an executor.
 */
package sg.bigo.web.agency

internal class TaskRunnable(private val task: () -> Unit) : Runnable {
    override fun run() {
        task()
    }

}
