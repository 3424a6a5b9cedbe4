package sg.bigo.stalar.router

/**
 * Work that waits for the main page: runAll runs each registered callback once, in order, when
 * the main page is created or brought back by a new intent.
 */
class CallbackRegistry private constructor() {
    private val callbacks = ArrayList<Runnable>()

    fun register(callback: Runnable) {
        synchronized(callbacks) { callbacks.add(callback) }
    }

    fun runAll() {
        val pending = synchronized(callbacks) { ArrayList(callbacks).also { callbacks.clear() } }
        pending.forEach { it.run() }
    }

    companion object {
        @JvmStatic
        val instance = CallbackRegistry()
    }
}
