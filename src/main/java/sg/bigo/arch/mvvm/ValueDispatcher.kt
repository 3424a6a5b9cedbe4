/*
 * Contract for setting values and observing them under a lifecycle owner.
 */
package sg.bigo.arch.mvvm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

interface ValueDispatcher<T> {
    fun setValue(value: T)
    fun observe(owner: LifecycleOwner, observer: Observer<T>)
}
