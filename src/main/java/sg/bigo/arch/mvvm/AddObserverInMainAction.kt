/*
 * Deferred action that adds a lifecycle observer when invoked; being a () -> Unit, it can be
 * handed to runOnUiThread.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

private class AddObserverInMainAction(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver
): () -> Unit {
    override fun invoke()  = lifecycle.addObserver(observer)
}
