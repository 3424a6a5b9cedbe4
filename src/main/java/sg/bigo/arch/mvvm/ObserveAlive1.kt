/*
 * Lifecycle observer that detaches a LiveData observer from its LiveData once the lifecycle it
 * watches reaches ON_DESTROY.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class ObserveAlive1<T> : LifecycleEventObserver {
    /**
     * Both fields must be set before ON_DESTROY arrives; other events never read them.
     */
    lateinit var liveData: LiveData<T>
    lateinit var observer: Observer<in T>
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            liveData.removeObserver(observer)
        }
    }
}
