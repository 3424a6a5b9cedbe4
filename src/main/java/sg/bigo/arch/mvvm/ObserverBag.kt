/*
 * Holds LiveData and observer pairs and removes every observer in one dispose call, which runs
 * automatically on the owner's ON_DESTROY.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

class ObserverBag(private val owner: LifecycleOwner? = null) : LifecycleObserver {

    private val observers = mutableListOf<DataObserverPair>()

    init {
        // With a null owner nothing is registered, so dispose runs only when called directly.
        owner?.lifecycle?.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun dispose() {
        for ((data, observer) in observers) {
            data.removeObserver(observer as Observer<Any>)
        }
        // Emptying the list makes a repeated dispose do nothing instead of removing the same
        // observers again.
        observers.clear()
    }

}
