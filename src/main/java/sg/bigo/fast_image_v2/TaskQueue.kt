/*
 * Runs keyed Runnables one per Handler message, oldest key first, on the Handler's thread. pending
 * and running are read and written only inside posted messages, so they need no locking.
 */
package sg.bigo.fast_image_v2

import android.os.Handler
import app.log.Logger

class TaskQueue<K, V : Runnable>(private val runningHandler: Handler) {
    /**
     * Enqueuing a key that is still waiting replaces its task but keeps its place, since
     * LinkedHashMap keeps insertion order on reinsertion.
     */
    private val pending: MutableMap<K, V> = LinkedHashMap()
    private var running = false

    fun enqueue(key: K, task: V) {
        runningHandler.post {
            pending[key] = task
            startIfIdle()
        }
    }

    fun cancel(key: K) {
        // Posting at the front runs the removal ahead of messages already queued, so a waiting
        // task can be dropped before drainNext reaches it.
        runningHandler.postAtFrontOfQueue {
            if (pending.remove(key) != null) {
                Logger.debug("flutter_ext_texture", "$key remove queued task success")
            }
        }
    }

    private fun startIfIdle() {
        if (running) return
        running = true
        drainNext()
    }

    private fun drainNext() {
        runningHandler.post {
            if (pending.isEmpty()) {
                running = false
                return@post
            }
            // Get first item from queue
            val firstKey = pending.keys.first()
            val task = pending.remove(firstKey)
            task?.run()
            // Continue processing next task in next loop
            drainNext()
        }
    }
}
