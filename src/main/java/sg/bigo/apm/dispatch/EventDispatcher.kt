/*
 * Fans a plugin's monitor event out to every registered EventHandler, either on the caller's
 * thread through notifyHandlers or queued through dispatchAsync. Before handlers see an event, its
 * Java and native crash flags are set from the Apm exception state at that moment. The
 * copy-on-write set keeps a handler added twice only once.
 */
package sg.bigo.apm.dispatch

import android.content.Context
import androidx.annotation.RestrictTo
import sg.bigo.apm.Apm
import sg.bigo.apm.base.ApmPlugin
import sg.bigo.apm.base.MonitorEvent
import sg.bigo.common.thread.NamedThreadFactory
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class EventDispatcher {

    private val handlers: MutableSet<EventHandler> = CopyOnWriteArraySet()
    private val executor = Executors.newFixedThreadPool(
        1,
        NamedThreadFactory("apm-dispatcher", 5)
    )

    /**
     * Marks the crash state on the event and passes it to all handlers.
     */
    fun notifyHandlers(plugin: ApmPlugin, event: MonitorEvent) {
        event.isJavaCrashed =
            Apm.requireInstance().exceptionState.isJavaCrashed()
        event.isNativeCrashed =
            Apm.requireInstance().exceptionState.isNativeCrashed()
        handlers.forEach {
            it.onEvent(plugin, event)
        }
    }

    /**
     * Add handler.
     */
    fun addHandler(eventHandler: EventHandler) {
        handlers.add(eventHandler)
    }

    fun notifyContext(context: Context) {
        handlers.forEach {
            it.onContextAttached(context)
        }
    }

    fun dispatchAsync(plugin: ApmPlugin, event: MonitorEvent) {
        // The pool has a single thread, so queued events reach handlers in submission order.
        executor.execute {
            notifyHandlers(plugin, event)
        }
    }
}
