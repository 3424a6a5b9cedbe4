/*
 * Closes a Closeable when one chosen lifecycle event arrives, then detaches itself from the
 * lifecycle.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import java.io.Closeable

class BindLifeCycleObserver : LifecycleObserver {
    /**
     * triggerEvent must be assigned before registration, since every event reads it; the other two
     * are read only on a match.
     */
    lateinit var closeable: Closeable
    lateinit var triggerEvent: Lifecycle.Event
    lateinit var lifecycle: Lifecycle

    /**
     * ON_ANY delivers every event here, and the match against triggerEvent is done in code.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        if (event == triggerEvent) {
            closeable.close()
            lifecycle.removeObserver(this)
        }
    }
}
