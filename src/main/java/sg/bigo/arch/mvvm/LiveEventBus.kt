package sg.bigo.arch.mvvm

import androidx.lifecycle.MutableLiveData

/**
 * Process-wide events by name: each name has one LiveData, so an observer registered with
 * obtain(name) gets what get(name).post sends (the latest event also reaches later observers).
 */
object LiveEventBus {
    val eventBus: LiveEventBus
        get() = this

    private val events = HashMap<String, Event>()

    fun obtain(name: String): Event = synchronized(events) { events.getOrPut(name) { Event() } }

    fun get(name: String): Event = obtain(name)

    class Event : MutableLiveData<SharedInstance>() {
        /** Delivered on the main thread, from any thread. */
        fun post(value: SharedInstance) = postValue(value)
    }
}
