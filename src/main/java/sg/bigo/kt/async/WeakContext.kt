package sg.bigo.kt.async

/**
 * Wraps [action] so that it only runs while the receiver is still alive.
 */
fun Any.safeFunction(action: () -> Unit): () -> Unit {
    // Liveness is checked each time the wrapper runs, not when it is created.
    return {
        if (this.isAlive()) {
            action.invoke()
        }
    }
}
